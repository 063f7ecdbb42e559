/*
 * Handles the quit event: if the main window refuses to close, event.doit is cleared to cancel the
 * quit; otherwise the shells are disposed and the process exits with status 0.
 */
package drarania;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class QuitListener implements Listener
{
	QuitListener()
	{
	}
	
	public final void handleEvent(Event event)
	{
		Drarania.getLogger().logLine("Quit handler called");
		if (Drarania.isMainControllerSet())
		{
		    MainWindow controller = Drarania.getMainController();
			if (!controller.handleClose(true))
			{
				event.doit = false;
				return;
			}
			controller.shell.dispose();
		}
		Drarania.shell.dispose();
		System.exit(0);	
	}
}
