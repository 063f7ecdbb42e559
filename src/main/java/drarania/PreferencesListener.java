/*
 * Opens the settings dialog from the Preferences event after clearing the skip-exit-prompt flag; a
 * dispose listener on the dialog shell sets the flag again when warn-on-exit is off.
 */
package drarania;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import drarania.config.SettingsDialog;

final class PreferencesListener implements Listener
{
	PreferencesListener()
	{
	}

	public final void handleEvent(Event event)
	{
		Drarania.getLogger().logLine("Preferences handler called");
		Drarania.getMainController().setSkipExitPrompt(false);

		SettingsDialog dialog;
		dialog = new SettingsDialog();
		dialog.getShell().addDisposeListener(new PreferencesDisposeListener(this));
		dialog.getShell().update();
		dialog.open();

	}
}
