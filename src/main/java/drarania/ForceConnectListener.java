package drarania;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Forwards any event it receives to the main window's connect action, whatever the event type.
 */
final class ForceConnectListener implements Listener {

	private MainWindow mainWindow;

	ForceConnectListener(MainWindow mainWindow) {
		super();
		this.mainWindow = mainWindow;
	}

	public final void handleEvent(Event event) {
		this.mainWindow.onConnectPressed();
	}
}
