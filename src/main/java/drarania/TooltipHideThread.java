/*
 * Waits for a popup's display time off the UI thread, then posts the hide step back to the UI
 * thread.
 */
package drarania;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;

final class TooltipHideThread extends Thread {

	private TooltipPopupRunnable owner;
	final Shell shell;
	final ToolTip tip;

	TooltipHideThread(TooltipPopupRunnable owner, ToolTip tip, Shell shell) {
		super();
		this.owner = owner;
		this.tip = tip;
		this.shell = shell;
	}

	public final void run() {
		try {
			// Converts seconds to milliseconds: a duration of 10 sleeps for 10000 ms.
			Thread.sleep(this.owner.durationSeconds * 1000);
		} catch (InterruptedException e) {
			// An interrupted wait is only logged and the popup is hidden early rather than left
			// open.
			MainWindow.logger.logError("Interrupted waiting to hide popup", e);
		}

		Display display = Display.getDefault();

		// this will run from the UI thread so we can update widgets safely
		display.asyncExec(new TooltipHideRunnable(this));

	}

}
