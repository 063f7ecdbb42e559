package drarania;

/**
 * Runs on the UI thread after a popup's delay: it hides the balloon, detaches it from the tray
 * item and closes its 1x1 host shell.
 */
final class TooltipHideRunnable implements Runnable {

	private TooltipHideThread hideTask;

	TooltipHideRunnable(TooltipHideThread hide) {
		this.hideTask = hide;
	}

	public final void run() {
		this.hideTask.tip.setVisible(false);
		// Detaches the balloon so the tray item no longer holds a hidden tooltip.
		Drarania.getTrayItem().setToolTip(null);
		this.hideTask.shell.close();
	}
}
