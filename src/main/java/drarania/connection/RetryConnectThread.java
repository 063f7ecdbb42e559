/*
 * Reconnects after a failure without counting attempts. It sets ERROR, posts an error event, stops
 * the process, waits one second and calls onConnectPressed. If it is interrupted while waiting, it
 * skips the reconnect.
 */
package drarania.connection;

import drarania.Drarania;
import drarania.event.ChangeEvent;

final class RetryConnectThread extends Thread {

	private ConnectionManager connection;

	RetryConnectThread(final ConnectionManager connection) {
		this.connection = connection;
	}

	public final void run() {
		ConnectionManager.log.logLine("onConnectError. Tries so far: " + connection.retryCount);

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

		Drarania.getMainController().onConnectPressed();
	}
}
