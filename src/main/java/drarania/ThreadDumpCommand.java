package drarania;

import java.io.OutputStream;
import java.io.PrintWriter;

import core.ShellCommand;

final class ThreadDumpCommand implements ShellCommand
{
	
	public final int execute(OutputStream output, Object[] params) 
	{
		
		// Whole dump is built first and written once; lines end with CRLF on every platform.
		PrintWriter	writer = new PrintWriter(output, true);

		String s = "dumping currently active threads:\r\n";

		for (Thread thread : Thread.getAllStackTraces().keySet()) 
		{
			s += "thread : " +  thread.getName() + ", id : " + thread.getId() + "\r\n";
			StackTraceElement[] elements = Thread.getAllStackTraces().get(thread);
			// A thread reported with no frames is printed as <empty>.
			if (elements.length == 0)
			{
				s += "\t<empty>\r\n";
			}
			else
			{
				for (int i = 0; i < elements.length; i++)
				{
					s += "\tat " + elements[i].toString() + "\r\n";
				}			
			}
			s += "\r\n";
		}		
		
		writer.print(s);
		writer.flush();
		// Returns 1 like the other shell commands.
		return 1;
	}


	
	public final String getName()
	{
		return "dump currently running threads - no arguments required";
	}



	public final String getHelp()
	{
		return "threads";
	}



	public final Class[] getParameterTypes()
	{
		return null;
	}
}
