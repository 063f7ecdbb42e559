package drarania;

/**
 * Posted by the watcher thread when the VPN process has exited; aborts the connection on the UI
 * thread.
 */
final class OpenVpnDeathHandler implements Runnable {

	private ConnectionWatcherThread watcher;

	OpenVpnDeathHandler(ConnectionWatcherThread watcher) {
		this.watcher = watcher;
	}

	public final void run() {
		watcher.mainWindow.abortConnection();
	}
}
