package drarania;

final class MessageRunnable implements Runnable {

	private String message;
	private boolean imemdiately;
	

	MessageRunnable(MainWindow mainWindow, String message_, boolean imemdiately) {
		this.message = message_;
		this.imemdiately = imemdiately;
	}

	/**
	 * Defers a showMessage call with the message and flag captured at construction.
	 */
	public final void run() {
		Drarania.setTrayMenuItemEnabled(this.message, this.imemdiately);
	}
}
