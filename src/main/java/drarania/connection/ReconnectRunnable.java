/*
 * Sets the main controller to aborting, then calls onConnectPressed to start connecting again. The
 * manager argument is not kept.
 */
package drarania.connection;

import drarania.Drarania;

final class ReconnectRunnable implements Runnable {
	ReconnectRunnable(final ConnectionManager connection) {
	}

	public final void run() {
		Drarania.getMainController().setAborting();
		Drarania.getMainController().onConnectPressed();
	}
}
