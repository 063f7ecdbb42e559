package drarania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Turns an event from another widget into a Close event on the shell, so the shell's close
 * listeners run as if the window were closed.
 */
final class ShellCloseNotifier implements Listener {

	private Shell shell;

	ShellCloseNotifier(MainWindow mainWindow, Shell shell) {
		this.shell = shell;
	}

	public final void handleEvent(Event event) {
		this.shell.notifyListeners(SWT.Close, null);
	}
}
