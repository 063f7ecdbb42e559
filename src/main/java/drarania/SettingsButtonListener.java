package drarania;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Forwards any event it receives to the main window's settings dialog, whatever the event type.
 */
final class SettingsButtonListener implements Listener {

	private MainWindow mainWindow;

	SettingsButtonListener(MainWindow mainWindow) {
		super();
		this.mainWindow = mainWindow;
	}

	public final void handleEvent(Event event) {
		this.mainWindow.openSettings();
	}

}
