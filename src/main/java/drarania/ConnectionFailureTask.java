/*
 * Shows the connection-failure dialog on the UI thread after restoring the main window. The text
 * joins a localized failure message with the caller's detail message, and adds a localized
 * diagnostic offer when one is requested. Only then does the box carry Yes/No buttons, and a Yes
 * answer opens a DiagnosticDialog.
 */
package drarania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

import drarania.util.messages.Localizer;

final class ConnectionFailureTask implements Runnable {
	
	private boolean diagnosticOffer;
	private String message;
	private MainWindow controller;
	
	ConnectionFailureTask(MainWindow controller, boolean diagnosticOffer, String message) {
		this.controller = controller;
		this.diagnosticOffer = diagnosticOffer;
		this.message = message;
	}

	public final void run() {
		MainWindow.logger.logLine("Setting state to disconnected");
		this.controller.restoreWindow();
		// With an offer, Yes and No let the user accept or decline diagnostics. Otherwise a single
		// OK button only acknowledges the error.
		int addendum = diagnosticOffer ? SWT.YES | SWT.NO : SWT.OK;
		MainWindow.diagnosticsBox = new MessageBox(this.controller.shell, SWT.APPLICATION_MODAL | SWT.ICON_ERROR | addendum);
		// failureBoxOpen stays true only while the modal box is open, because open() blocks until the
		// user answers.
		this.controller.failureBoxOpen = true;
		MainWindow.diagnosticsBox.setText("Connection Failure");
		String errorDetailsMessage = Localizer.getInstance().getError("connection.failed");
		errorDetailsMessage += "\n\n"+message;
		if (diagnosticOffer) {
			errorDetailsMessage += "\n\n"+Localizer.getInstance().getError("diagnostic.offer");
		}
		MainWindow.diagnosticsBox.setMessage(errorDetailsMessage);
		
		int answer = MainWindow.diagnosticsBox.open();
		this.controller.failureBoxOpen = false;
		// Checking diagnosticOffer as well means a Yes can open diagnostics only from the Yes/No
		// form of the box.
		if (answer == SWT.YES && diagnosticOffer) {
			DiagnosticDialog dialog = new DiagnosticDialog(false);
			dialog.open();
		}
	}
}
