/*
 * Handles the About menu event: clears the skip-exit-prompt flag, then opens an AboutDialog on the
 * main window's shell with a dispose listener that may set the flag again.
 */
package drarania;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class AppMenuAboutListener implements Listener
{
	AppMenuAboutListener()
	{
	}

	public final void handleEvent(Event event)
	{
		Drarania.getLogger().logLine("About handler called");
		Drarania.getMainController().setSkipExitPrompt(false);

		AboutDialog dialog;
		dialog = new AboutDialog(Drarania.getMainController().shell);
		dialog.getShell().addDisposeListener(new AboutDisposeListener(this));
		dialog.getShell().update();
	}
}
