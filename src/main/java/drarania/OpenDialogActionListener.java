/*
 * Opens the About dialog from a selection. The exit prompt is re-enabled while the dialog is open,
 * and a dispose listener resets the prompt when the dialog closes.
 */
package drarania;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class OpenDialogActionListener extends SelectionAdapter {

	private MainWindow mainWindow;

	OpenDialogActionListener(MainWindow mainWindow) {
		super();
		this.mainWindow = mainWindow;
	}

	public final void widgetSelected(SelectionEvent e) {
		MainWindow.setSkipExitPrompt(false);
		AboutDialog dialog = new AboutDialog(mainWindow.shell);
		dialog.getShell().addDisposeListener(new DialogClosedResetListener());
		// Processes pending paint requests so the new dialog is drawn right away.
		dialog.getShell().update();
	}
}
