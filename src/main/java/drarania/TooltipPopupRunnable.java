/*
 * Shows a tray balloon with a title and message, then starts a thread that hides it after
 * durationSeconds. It creates SWT widgets, so it has to run on the UI thread.
 */
package drarania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;

final class TooltipPopupRunnable implements Runnable {

	private String message;
	/**
	 * Read by the hide thread to know how long to wait before closing the popup.
	 */
	final int durationSeconds;
	private String title;

	TooltipPopupRunnable(String message, String title, int durationSeconds) {
		this.message = message;
		this.title = title;
		this.durationSeconds = durationSeconds;
	}

	public final void run() {
		Display display = Display.getDefault();
		// A 1x1 shell at the screen origin only hosts the balloon tooltip; the hide step closes it
		// again.
		Shell shell = new Shell(display, SWT.NONE);

		final ToolTip tip = new ToolTip(shell, SWT.BALLOON | SWT.ICON_INFORMATION);
		tip.setMessage(this.message);
		tip.setText(this.title);

		// The balloon is attached to the tray item so it appears there rather than over the hidden
		// host shell.
		Drarania.getTrayItem().setToolTip(tip);
		tip.setVisible(true);
		shell.setBounds(0, 0, 1, 1);
		shell.open();

		final TooltipHideThread hide = new TooltipHideThread(this, tip, shell);
		// The hide wait runs on its own thread so the UI thread is not blocked during the display
		// time.
		hide.start();
	}
}
