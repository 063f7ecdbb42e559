package drarania;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Forwards any event it receives to the main window's abort action, which drops the current
 * connection.
 */
final class ForceDisconnectListener implements Listener {

	private MainWindow mainWindow;

	ForceDisconnectListener(MainWindow mainWindow) {
		super();
		this.mainWindow = mainWindow;
	}

	public final void handleEvent(Event event) {
		this.mainWindow.abortConnection();
	}
}
