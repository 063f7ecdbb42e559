package drarania.config;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Cancel listener for exit dialog.
 */
final class CancelListener extends SelectionAdapter {
	/**
	 * Reference to dialog.
	 */
  private ExitDialog dialog;

   /**
    * Constructor.
    *
    * @param dialogWindow dialog Windows
    */
   CancelListener(final ExitDialog dialogWindow) {
	   super();
   	this.dialog = dialogWindow;
   }
   
   /**
    * Handle select event.
    */
    public void widgetSelected(final SelectionEvent evnt) {
        // Only disposes the dialog, so the application keeps running and the don't-show-again
        // choice is not stored.
        this.dialog.shell.dispose();
    }
}
