package drarania;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import drarania.diagnostics.DiagnosticBundler;
import drarania.util.Environment;

/**
 * Task that handles the creation of a diagnostic dump.
 * 
 * If triggered it writes out a diagnostic bundle and stores the resulting file in the dialog.
 */
final class DiagnosticBundleTask implements Runnable {
	private DiagnosticDialog owner;
	
	DiagnosticBundleTask(DiagnosticDialog diagnosticDialog) {
		owner = diagnosticDialog;
	}

	/** Execution hook. */
	public final void run() {
		DiagnosticDialog.log.logLine("Creating diagnostic bundle");
		
		DiagnosticBundler bundler = new DiagnosticBundler();
		
		try {
			// The bundle is written to the desktop. dumpFile and the created flag are set only if
			// createBundle returns normally.
			owner.dumpFile = bundler.createBundle(new File(Environment.getDesktopPath()));
			DiagnosticDialog.markBundleCreated(owner, true);
		} catch (FileNotFoundException e) {
			DiagnosticDialog.log.logError("Could not create diagnostic bundle", e);
		} catch (IOException e) {
			DiagnosticDialog.log.logError("Could not create diagnostic bundle", e);
		}
		// Reached after success and after a caught IOException alike, so a failed attempt also
		// deactivates the diagnostic controls.
		DiagnosticDialog.showResultDialog(owner);
	}
}
