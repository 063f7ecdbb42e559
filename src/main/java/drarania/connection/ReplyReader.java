/*
 * Reads one reply from the management channel. How it reads depends on two flags. expectsResult
 * decides whether a SUCCESS or ERROR line is the normal end of the reply. collectLines decides
 * whether plain lines are gathered until END and then passed to handleLines. Subclasses supply the
 * command word and may override handleLines.
 */
package drarania.connection;

import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;

import drarania.Drarania;

abstract class ReplyReader
{
	private boolean collectLines;
	private boolean expectsResult;
	private ManagementClient channel;

	/**
	 * Constructor.
	 * 
	 * @param  channel the management client that handles notifications
	 * @param  expectsResult whether a SUCCESS/ERROR reply is expected
	 * @param  collectLines whether reply lines are collected up to END
	 */
	public ReplyReader(ManagementClient channel, boolean expectsResult, boolean collectLines) {
		this.channel = channel;
		this.collectLines = collectLines;
		this.expectsResult = expectsResult;
	}
	
	abstract String getCommand();

    /**
     * Reads until a line ends the reply or the stream closes. If the stream closes first, any
     * collected lines are never passed to handleLines. Lines starting with ">" go to the channel.
     * A reader with both flags false stops after the first line of any kind.
     */
    final void read(LineNumberReader input)
        throws IOException
    {
        String line;
        ArrayList lines;
        // The list exists only when collecting. The branch that uses it is reached only when
        // collectLines is true.
        lines = collectLines ? new ArrayList() : null;

        while ((line = input.readLine()) != null){
        	
            boolean breakFlag;

            breakFlag = false;

            //process unsolicited notifications
            if (line.startsWith(">"))
            {
                channel.processNotification(line);
                // A notification ends the read only when the reader is waiting for nothing else.
                // MessageReply keeps reading after one, until its SUCCESS or ERROR line arrives.
                if (!expectsResult && !collectLines)
                {
                    breakFlag = true;
                }
            }
            else
            {
                //process SUCCESS response
                if (line.startsWith("SUCCESS:"))
                {
                    if (expectsResult)
                    {
                        logCommand(line);
                        
        				// A collecting reader logs the result line and keeps going until END.
        				if (!collectLines)
                        { 
        					breakFlag = true;
        				}
                    	
                    }
                    else
                    {
                        Drarania.getLogger().logLine((new StringBuilder("Unexpected message: ")).append(line).append(": clear finished-flag and try to ignore").toString());
                        breakFlag = true;
                    }
                    
                //process ERROR response
                } else
                if (line.startsWith("ERROR:"))
                {
                    if (expectsResult)
                    {
                        logCommand(line);
    					if (!collectLines)
                        {
                            breakFlag = true;
                        }
                    }
                    else
                    {
                        Drarania.getLogger().logLine((new StringBuilder("Unexpected message: ")).append(line).append(": clear finished-flag and try to ignore").toString());
                        breakFlag = true;
                    }
                    
                //collect output lines and then process them
                } else
                if (collectLines){
                	
                	 // For example, StateReply receives two state lines and then END. Both lines
                	 // are stored, then passed to handleLines, and the read stops.
                	 if (line.equals("END")) {
                		 handleLines(lines);
                        breakFlag = true;
                     } else {
                    	 lines.add(line);
                     }
                     
                }else {
                	// A plain line for a reader that does not collect is logged as unexpected and
                	// ends the read.
                	Drarania.getLogger().logLine((new StringBuilder("Unexpected message: ")).append(line).append(": clear finished-flag and try to ignore").toString());
                    breakFlag = true;
                }
            }
            
            if (breakFlag) {
                break;
            }
            
        }
        
    }

    private static void logCommand(String message) {
		Drarania.getLogger().logLine("ctldt: cmd: " + message);
	}
    
    /**
     * The default handling only logs each collected line. Subclasses replace it to interpret the
     * lines.
     */
    protected void handleLines(ArrayList lines){
    	for(Object value : lines){
			String line = (String) value;
			Drarania.getLogger().logLine("ctldt: cmd: " + line);
		}
	}


}
