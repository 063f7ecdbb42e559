package drarania;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * ## Listener for the dialogs close button.
 * 
 * Simply calls "close" on the dialogs shell. The event life cycle will take care of the rest.
 */
final class CloseWindowListener extends SelectionAdapter {
	private DiagnosticDialog owner;

	/** Creates the listener for the provided diagnostic dialog. */
	CloseWindowListener(DiagnosticDialog owner) {
		this.owner = owner;
	}

	/** Executes the close request of the parent shell. */
	public final void widgetSelected(@SuppressWarnings("unused") SelectionEvent event) {
		// close() raises the SWT close event, so a ShellListener such as ShellCloseListener
		// receives shellClosed before the shell is disposed.
		owner.dialogShell.close();
	}
}
