/*
 * Makes the tray icon blink during in-progress states. It alternates the connected and connecting
 * icons every 700 ms and posts each change to the UI thread, until it is interrupted.
 */
package drarania;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;

final class TrayFlasherThread extends Thread {

	final TrayController tray;
	private Image connectedImage;

	private Image connectingImage;

	TrayFlasherThread(TrayController tray) {
		super();
		this.tray = tray;
	}

	private void showImage(Image image) {

		try {
			// This thread is not the UI thread, so the tray item is changed only through
			// asyncExec.
			this.tray.shell.getDisplay().asyncExec(
					new ImageUpdateRunnable(this, image));
		} catch (SWTException e2) {
			TrayController.LOG
					.logError(
							"SWTException running async thread, expect display was disposed.",
							e2);
		}
	}

	public final void run() {
		// Registers itself under the name "flasher" in the shared thread pool.
		Drarania.getThreadPool().put("flasher", this);

		// Each image stays for 700 ms, so one full blink cycle takes 1400 ms.
		int sleep = 700;

		this.connectedImage = Drarania.getResourceBundle().getImage(
				"sf.connected");
		this.connectingImage = Drarania.getResourceBundle().getImage(
				"sf.connecting");

		TrayController.LOG.logLine("Entering tray_flasher");

		// An interrupt that arrives outside a sleep is caught here at the top of the next cycle.
		while (!isInterrupted()) {
			showImage(connectedImage);

			try {
				sleep(sleep);
			} catch (InterruptedException e) {
				// An interrupt during either sleep ends the loop at once, leaving whichever image
				// was last posted.
				break;
			}

			showImage(this.connectingImage);

			try {
				sleep(sleep);
			} catch (InterruptedException e) {
				break;
			}

		}

		TrayController.LOG.logLine("Leaving tray_flasher");
		// Clearing the field lets startFlasher create a new flasher after this one has stopped.
		this.tray.flasherThread = null;
	}
}
