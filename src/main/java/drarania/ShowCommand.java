package drarania;

import java.io.OutputStream;

import core.ShellCommand;

final class ShowCommand implements ShellCommand
{
	
		
		public final int execute(OutputStream output, Object[] params)
		{
			// Window work is handed to runOnUiThread rather than done on the command's thread.
			Drarania.runOnUiThread(new ShowWindowTask());
			return 1;
		}

		
		public final String getDescription()
		{
			return "show drarania main window if hidden - no arguments required";
		}

		
		public final String getCommandWord()
		{
			return "show";
		}

		
		public final Class[] getParameterTypes()
		{
			return null;
		}
}
