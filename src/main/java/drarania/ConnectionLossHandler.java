package drarania;

import org.eclipse.swt.widgets.Display;

import drarania.util.TickListener;

final class ConnectionLossHandler implements TickListener {

	final MainWindow mainWindow;

	ConnectionLossHandler(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	/**
	 * Runs on every tick, so while the counter stays at 6 or more each tick queues another message
	 * and reconnect.
	 */
	public final void tick() {
		// restart after six failed connectivity checks in a row
		if (this.mainWindow.noConnectionCounter >= 6) {
			MainWindow.logger
					.logLine("Connection seems to be lost: noConnectionCounter = "
							+ this.mainWindow.noConnectionCounter);
			MainWindow.logger.logLine("Trying to restart connection.");
			MainWindow
					.showAsyncMessage(
							"Reconnecting",
							"Drarania is reconnecting because of a connection problem.",
							10);

			// do the actual restart on the UI thread to not block this one
			Display display = Display.getDefault();
			display.asyncExec(new ReconnectRunnable(this));
		}
	}
}
