/*
 * Runs on the UI thread to set the tray icon image that a flasher thread posted from its own
 * thread.
 */
package drarania;

import org.eclipse.swt.graphics.Image;

final class ImageUpdateRunnable implements Runnable {

	private TrayFlasherThread flasher;
	private Image image;

	ImageUpdateRunnable(TrayFlasherThread flasher, Image image) {
		this.flasher = flasher;
		this.image = image;
	}

	public final void run() {
		// A missing image resource arrives as null and leaves the icon unchanged.
		if (image != null) {
			this.flasher.tray.trayItem.setImage(image);
		}
	}
}
