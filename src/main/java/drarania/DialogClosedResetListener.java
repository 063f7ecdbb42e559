package drarania;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

final class DialogClosedResetListener implements DisposeListener {

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
	 */
	public final void widgetDisposed(DisposeEvent e) {
		// Only turns skipping back on when warn-on-exit is off; it never clears it.
		if(!Drarania.getConfig().isWarnOnExit()) {
			MainWindow.setSkipExitPrompt(true);
		}
	}
}
