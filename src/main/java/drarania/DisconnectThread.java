/*
 * Tears down the active connection on user request while it holds the connection manager's lock.
 * It stops the poll task, drops any watcher thread from the shared pool, ends the OpenVPN process
 * and shows the disconnected state.
 */
package drarania;

final class DisconnectThread extends Thread {
	
	private MainWindow controller;
	
	DisconnectThread(MainWindow controller, String name) {
        super(name);
        this.controller = controller;
    }
	
	@Override
	public final void run() {
		Drarania.getConnection().acquireLock();
		
		MainWindow.setStateAborting();
		Drarania.removeTickListener(controller.pollTask);
		Thread thread = (Thread) Drarania.getThreadPool().get("watcher");
		if (thread != null) {
			controller.stopping = true;
			Drarania.getThreadPool().remove("watcher");
			controller.replaceWatcherThread(null);
		} else {
			MainWindow.logger.logLine("no watcher thread in pool");
		}
		MainWindow.logger.logLine("Terminating openvpn process on user request");
		Drarania.getConnection().shutdownProcess();
		MainWindow.setStateDisconnected();
		Drarania.getConfig().setResolvRetry(-1);
		// Signals the condition that ConnectThread awaits, and does so before releaseLock so the
		// signal is sent while the lock is held.
		Drarania.getConnection().signalCondition();
		Drarania.getConnection().releaseLock();
	}
}
