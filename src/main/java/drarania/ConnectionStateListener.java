/*
 * Handles one connection status change: "unconnected" aborts the connection, and "connected"
 * starts polling and the connectivity watcher.
 */
package drarania;

import drarania.event.ChangeEvent;
import drarania.event.ChangeListener;
import drarania.util.Logger;

final class ConnectionStateListener extends ChangeListener {

	private MainWindow mainWindow;

	ConnectionStateListener(MainWindow mainWindow) {
		super();
		this.mainWindow = mainWindow;
	}

	public final void onChange(ChangeEvent ev) {
		if (Drarania.getConfig().isDebugConsole()) {
			Logger.logWithBacktrace(this);
		}
		
		MainWindow.logger.logLine("finalizer: connection: entered");

		// Starts empty so that a source that is not a String matches neither state and only
		// unregisters this listener.
		String newState = "";

		if (ev.getSource() instanceof String) {
			newState = (String) ev.getSource();
			MainWindow.logger.logLine("Got ev: " + newState);
		}

		// This branch returns before the removal at the end, so the listener stays registered
		// after an abort.
		if (newState.equals("unconnected")) {
			this.mainWindow.abortConnection();
			return;
		} else {
			if (newState.equals("connected")) {
				MainWindow.logger.logLine("[1] Connection established.");

				MainWindow.logger.logLine("Reset noConnectionCounter.");
				this.mainWindow.resetTimeout();

				MainWindow.logger.logLine("Adding tick listener for connection.");
				Drarania.addTickListener(this.mainWindow.pollTask);

				this.mainWindow.onConnected();
				this.mainWindow.startWatcher();
			}
		}

		// Only reached for "connected" or an unrecognised state; this handler then stops receiving
		// further status changes.
		Drarania.getConnection().removeStatusListener(this);
	}

}
