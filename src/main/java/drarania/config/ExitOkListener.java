package drarania.config;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import drarania.MainWindow;
import drarania.Drarania;

/**
 * Ok listener for exit dialog.
 */
final class ExitOkListener extends SelectionAdapter {
	/**
	 * Reference to the dialog.
	 */
   private ExitDialog dialog;

   /**
    * Constructor.
    *
    * @param dialogWindow the exit dialog
    */
   ExitOkListener(final ExitDialog dialogWindow) {
   	this.dialog = dialogWindow;
   }
   
   /**
    * Handle select event.
    */
    public void widgetSelected(final SelectionEvent evnt) {
	   
	   // The preference is written and saved before shutdown, so it persists. Leaving through
	   // cancel drops the checkbox choice.
	   if(this.dialog.dontShowAgain) {
			ConfigurationManager.getInstance().setWarnOnExit(false);
			Drarania.getConfig().save();
	   }
	   
	   MainWindow.shutdown(true);
    }
}
