/*
 * Handles a failed connection attempt on its own thread. While fewer than two retries have been
 * made, it marks the state ERROR, posts an error event, stops the process, waits a second and
 * reconnects. After that, it reports the error and resets the count instead.
 */
package drarania.connection;

import drarania.Drarania;
import drarania.event.ChangeEvent;

final class ConnectErrorThread extends Thread {

	private ConnectionManager connection;

	ConnectErrorThread(final ConnectionManager connection) {
		this.connection = connection;
	}

	public final void run() {
		ConnectionManager.log.logLine("onConnectError. Tries so far: " + connection.retryCount);

		if (connection.retryCount < 2) {
			connection.stateMachine.setState(ConnectionState.ERROR);
			connection.postStatusEvent(new ChangeEvent("error"));

			connection.shutdownProcess();

			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				ConnectionManager.log.logLine("Interrupted waiting to retry.");
				Thread.currentThread().interrupt();

				return;
			}

			// The count moves 0→1→2 over two retries. The third failure sees 2, takes the else
			// branch and resets it to 0.
			connection.retryCount++;
			Drarania.getMainController().onConnectPressed();
		} else {
			connection.stateMachine.setState(ConnectionState.ERROR);
			connection.postStatusEvent(new ChangeEvent("error"));

			connection.shutdownProcess();
			Drarania.getMainController().reportError("Connection Error.\nIt is possible the DHCP server has not come up.\nPlease try again.");

			connection.retryCount = 0;
		}
	}
}
