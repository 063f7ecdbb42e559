/*
 * Shell command "shutdown". It aborts any live connection on the calling thread, then queues a
 * ShutdownTask on the UI thread to close the windows and exit; it returns 1.
 */
package drarania;

import java.io.OutputStream;

import core.ShellCommand;

final class ShutdownCommand implements ShellCommand
{
	
	public final int execute(OutputStream output, Object[] params)
	{

		if (Drarania.getConnection().isAlive())
		{
			Drarania.abortActiveConnection();
		}
		Drarania.runOnUiThread(new ShutdownTask());

		return 1;
	}

	
	public final String getDescription()
	{
		return "disconnect and shutdown drarania - no arguments required";
	}

	
	public final String getCommandWord()
	{
		return "shutdown";
	}

	
	public final Class[] getParameterTypes()
	{
		return new Class[] {null};
	}
}
