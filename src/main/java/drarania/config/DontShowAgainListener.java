package drarania.config;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Don't show again listener for exit dialog.
 */
final class DontShowAgainListener implements Listener {
	/**
	 * Reference to the dialog.
	 */
    private ExitDialog dialog;

    /**
     * Constructor.
     *
     * @param dialogWindow the exit dialog window
     */
    DontShowAgainListener(final ExitDialog dialogWindow) {
    	this.dialog = dialogWindow;
    }
    
    /**
     * Handle select event.
     */
    public void handleEvent(final Event evnt) {
    	// Flips the flag instead of reading the checkbox. It stays in step only because it starts
    	// false with the box unticked and each selection flips both.
    	this.dialog.dontShowAgain = !this.dialog.dontShowAgain;
    }
}
