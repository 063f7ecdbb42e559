package drarania;

/**
 * Task that prepares the dialog, closes the loading shell if present and opens the dialog shell
 * as the new main shell.
 */
final class ReopenWindowTask implements Runnable {
	private DiagnosticDialog owner;

	ReopenWindowTask(DiagnosticDialog diagnosticDialog) {
		owner = diagnosticDialog;
	}

	/** Execution hook. */
	public final void run() {
		// Contents are built before the loading shell goes away, so the dialog is ready when the
		// swap happens.
		DiagnosticDialog.buildResultDialog(owner);
		if(null != owner.loadingShell) {
			owner.loadingShell.close();
			owner.loadingShell.dispose();
		}
		Drarania.setMainShell(owner.dialogShell);
		owner.dialogShell.open();
	}
}
