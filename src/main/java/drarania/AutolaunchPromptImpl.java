/*
 * Asks the user in a modal yes/no question box whether to launch automatically at startup, and
 * returns the answer as the autolaunch condition.
 */
package drarania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

import drarania.config.autolaunch.AutoLaunchCondition;

final class AutolaunchPromptImpl implements AutoLaunchCondition
{
	/* (non-Javadoc)
	 * @see drarania.config.autolaunch.AutoLaunchCondition#shouldLaunch()
	 */
	public final boolean shouldLaunch()
	{
		// A temporary on-top parent shell for the box; it is disposed as soon as the box returns.
		Shell dialogShell =
	        new Shell(Drarania.display, SWT.ON_TOP);

		MessageBox messageBox =
		        new MessageBox(dialogShell, SWT.APPLICATION_MODAL | SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		messageBox.setText("Autolaunch Drarania");
		messageBox.setMessage("Would you like Drarania to launch automatically when you start your computer?");

		// Open dialog and await user selection
		int returnCode = messageBox.open();
		dialogShell.dispose();

		// Only a Yes answer launches; any other return code gives false.
		if (returnCode == SWT.YES)
		{
		   return true;
		}
		return false;
	}
}
