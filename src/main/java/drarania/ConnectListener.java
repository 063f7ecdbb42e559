/*
 * Registered by the main window for MouseDown on its connect button: logs an enable-clicked event,
 * then starts the window's connect thread.
 */
package drarania;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import drarania.util.bootstrap.EnableClickedEvent;

final class ConnectListener implements Listener {
	private MainWindow parent;

	ConnectListener(MainWindow mainWindow) {
		this.parent = mainWindow;
	}

	public final void handleEvent(@SuppressWarnings("unused") Event event) {
        MainWindow.eventLog.log(new EnableClickedEvent());
	    this.parent.startConnectThread();
	}
}
