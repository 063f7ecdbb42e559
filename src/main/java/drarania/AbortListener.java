/*
 * Logs a disable-clicked event, then has the owning main window abort its connection, which only
 * logs when already disconnected.
 */
package drarania;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import drarania.util.bootstrap.DisableClickedEvent;

final class AbortListener implements Listener {
	private MainWindow parent;

	AbortListener(MainWindow mainWindow) {
		this.parent = mainWindow;
	}

	public final void handleEvent(@SuppressWarnings("unused") Event event) {
	    MainWindow.eventLog.log(new DisableClickedEvent());
		this.parent.abortConnection();
	}
}
