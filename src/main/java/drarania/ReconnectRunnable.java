package drarania;

import org.eclipse.swt.widgets.Display;

final class ReconnectRunnable implements Runnable {

	private ConnectionLossHandler owner;

	ReconnectRunnable(ConnectionLossHandler owner_) {
		this.owner = owner_;
	}

	/**
	 * Abort first, then show the aborting state, then start a fresh connect thread.
	 */
	public final void run() {
		this.owner.mainWindow.abortConnection();
		this.owner.mainWindow.setAborting();

		final Display display = this.owner.mainWindow.display;

		this.owner.mainWindow.startConnectThread();
	}
}
