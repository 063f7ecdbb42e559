package drarania;

import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;

/**
 * ## Listener to detect a shell close event.
 * 
 * A class that handles shell events of the attached shell. The implemented interface
 * defines many hooks into the shells lifecycle:
 * 
 * - shellActivated
 * - shellClosed
 * - shellDeactivated
 * - shellDeiconified
 * - shellIconified
 * 
 * Only the <code>shellClosed()</code> hook has an implementation, we do not use the other hooks.
 * 
 * On close it asks the dialog object to dismiss itself via its <code>dismiss()</code> method.
 */
final class ShellCloseListener implements ShellListener {
	/**
	 * The interface is implemented directly, so every hook must be present. The empty ones below
	 * simply ignore those events.
	 */
	private DiagnosticDialog owner;
	
	/** Store the owner dialog object to execute the dismiss method if the event hook is triggered. */
	ShellCloseListener(DiagnosticDialog dialog) {
		this.owner = dialog;
	}

	/** Empty implementation, we do not care about activation. */
	public final void shellActivated(@SuppressWarnings("unused") ShellEvent event) {}

	/** Calls the dialogs dismiss method, passing control to the creating dialog object. */
	public final void shellClosed(@SuppressWarnings("unused") ShellEvent event) {
		// Runs while the close is in progress. event.doit is left true, so SWT goes on to dispose
		// the shell after dismiss returns.
		owner.dismiss();
	}

	/** Empty implementation, we do not care about deactivation. */
	public final void shellDeactivated(@SuppressWarnings("unused") ShellEvent event) {}

	/** Empty implementation, we do not care about de/iconification. */
	public final void shellDeiconified(@SuppressWarnings("unused") ShellEvent event) {}

	/** Empty implementation, we do not care about de/iconification. */
	public final void shellIconified(@SuppressWarnings("unused") ShellEvent event) {}
}
