/*
 * Runs one connection attempt on its own thread, and first deals with the network state. With no
 * link, it either polls every second until the link returns or, when the connection manager cannot
 * recover, resumes recovery and shows the disconnected state. Once the link is up, it reconnects
 * through MainWindow while it holds the connection manager's lock.
 */
package drarania;

final class ConnectThread extends Thread {
	
	private MainWindow controller;
	
	ConnectThread(MainWindow controller, String name) {
        super(name);
        this.controller = controller;
    }
	
	@Override
	public final void run() {
		if (!Drarania.getNetworkMonitor().isConnected()) {
			if (Drarania.getConnection().canRecover()) {
				MainWindow.logger.logLine("Default interface: "+Drarania.getNetworkMonitor().getCurrentIface());
				MainWindow.logger.logLine("Interface state: "+Drarania.getNetworkMonitor().isConnected());
				while (!Drarania.getNetworkMonitor().isConnected()) {
					Drarania.getTrayController().setState(ConnectionState.WAITING_FOR_NETWORK);
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException ex) {
						MainWindow.logger.logLine("Interrupted waiting to test network");
					}
				}
			} else {
				MainWindow.logger.logLine("network status reported down while current context is not in alertable state. returning");
				Drarania.getConnection().resumeRecovery();
				MainWindow.setStateDisconnected();
				return;
			}
		}
		// DisconnectThread takes this same lock and calls signalCondition on the same manager
		// before it releases the lock. The restoring flag is cleared only after reconnect returns,
		// and the lock is released after that.
		Drarania.getConnection().acquireLock();
		try {
			Drarania.getConnection().awaitCondition();
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
		MainWindow.setStateConnecting();
		MainWindow.reconnect(controller, null, null);
		Drarania.getConnection().clearRestoring();
		Drarania.getConnection().releaseLock();
	}

}
