package drarania;

/**
 * Restarts the connection on the UI thread in three steps: abort the current connection, mark the
 * state aborting, then start a new connect thread.
 */
final class ReconnectRunnable implements Runnable {

	private ConnectionLossHandler owner;

	ReconnectRunnable(ConnectionLossHandler owner_) {
		this.owner = owner_;
	}

	public final void run() {
		this.owner.mainWindow.abortConnection();
		this.owner.mainWindow.setAborting();

		this.owner.mainWindow.startConnectThread();
	}
}
