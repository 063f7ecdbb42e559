package drarania;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * ## Listener for the diagnostics/support button.
 * 
 * When pressed it hands the generated dump file to the dialog.
 */
final class DiagnosticsSelectionListener extends SelectionAdapter {
	private DiagnosticDialog owner;

	DiagnosticsSelectionListener(DiagnosticDialog dialog) {
		owner = dialog;
	}

	/**
	 * Passes the generated diagnostic file to the dialog.
	 * 
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public final void widgetSelected(@SuppressWarnings("unused") SelectionEvent event) {
		// Reads dumpFile at click time, so it gets what DiagnosticBundleTask last stored. A failed
		// bundle leaves the field unchanged.
		DiagnosticDialog.showFile(owner.dumpFile);
	}
}
