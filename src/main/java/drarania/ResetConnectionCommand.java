/*
 * Shell command "invreset". Only while a connection is alive, it invalidates it, queues a stop
 * task, marks it restoring and queues a restart task for the UI thread; it returns 1 either way.
 */
package drarania;

import java.io.OutputStream;

import core.ShellCommand;

final class ResetConnectionCommand implements ShellCommand
{
	
	public final int execute(OutputStream output, Object[] params)
	{
		Drarania.logger.logLine("Reset connection on request");
		if (Drarania.getConnection().isAlive())
		{							
			Drarania.getConnection().invalidate();
			// The stop task is queued ahead of the restart task.
			Drarania.runOnUiThread(new ResetConnectionStopTask());
			Drarania.getConnection().markRestoring();
			Drarania.runOnUiThread(new ResetConnectionRestartTask());
		}
		return 1;
	}


	
	public final String getDescription()
	{
		return "invalidate current connection and reset it";
	}



	public final String getCommandWord()
	{
		return "invreset";
	}



	public final Class[] getParameterTypes()
	{
		return null;
	}
}
