package drarania;

final class EnableTrayMenuItemTask implements Runnable {

	private String text;
	private boolean enabled;
	

	EnableTrayMenuItemTask(MainWindow mainWindow, String text, boolean enabled) {
		this.text = text;
		this.enabled = enabled;
	}

	/**
	 * Defers a setTrayMenuItemEnabled call with the text and flag captured at construction.
	 */
	public final void run() {
		Drarania.setTrayMenuItemEnabled(this.text, this.enabled);
	}
}
