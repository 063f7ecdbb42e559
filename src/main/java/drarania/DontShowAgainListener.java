package drarania;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * ## Selection listener for the "don't show again" checkbox.
 * 
 * ### If the checkbox is checked it turns the "show diagnostic dump" config setting off and persists it.
 */
final class DontShowAgainListener extends SelectionAdapter {
	private DiagnosticDialog owner;
	
	DontShowAgainListener(DiagnosticDialog owner) {
		this.owner = owner;
	}
	
	/**
	 * Turn off and persist the "show diagnostic dump" setting.
	 * 
	 */
	public final void widgetSelected(@SuppressWarnings("unused") SelectionEvent event) {
		// Acts only when the box becomes checked. Unchecking it again does not turn the setting
		// back on.
		if(owner.dontShowAgainButton.getSelection()) {
			Drarania.getConfig().setShowDiagnosticDump(false);
			// Saved at once, so the choice survives a restart.
			Drarania.getConfig().save();
		}
	}
}
