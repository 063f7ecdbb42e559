package drarania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Turns an event from another widget into an Iconify event on the shell, so the shell's minimize
 * listeners run as if it were minimized.
 */
final class ShellIconifyNotifier implements Listener {

	private Shell shell;

	ShellIconifyNotifier(MainWindow mainWindow, Shell shell) {
		this.shell = shell;
	}

	public final void handleEvent(Event event) {
		this.shell.notifyListeners(SWT.Iconify, null);
	}
}
