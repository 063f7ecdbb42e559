/*
 * Shell command "threads". It writes every live thread's name, id and stack frames to the given
 * output stream as one block per thread, with lines ending in CRLF and a blank line after each
 * block.
 */
package drarania;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Map;

import core.ShellCommand;

final class ThreadDumpCommand implements ShellCommand
{
	
	public final int execute(OutputStream output, Object[] params) 
	{
		
		// An autoflush writer over the caller's stream; it is flushed but not closed, so the
		// stream stays usable by the caller.
		PrintWriter	writer = new PrintWriter(output, true);

		String s = "dumping currently active threads:\r\n";

		// One snapshot, so a thread that ends meanwhile still has its frames.
		Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();
		for (Thread thread : traces.keySet()) 
		{
			s += "thread : " +  thread.getName() + ", id : " + thread.getId() + "\r\n";
			StackTraceElement[] elements = traces.get(thread);
			// A thread that reports no frames gets a single <empty> marker line instead of frames.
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
		
		// The whole dump is built as one string and written in a single print.
		writer.print(s);
		writer.flush();
		return 1;
	}


	
	public final String getDescription()
	{
		return "dump currently running threads - no arguments required";
	}



	public final String getCommandWord()
	{
		return "threads";
	}



	public final Class[] getParameterTypes()
	{
		return null;
	}
}
