package drarania;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

final class MainShellListener extends ShellAdapter {

	private MainWindow mainWindow;

	MainShellListener(MainWindow mainWindow) {
		super();
		this.mainWindow = mainWindow;
	}

	public final void shellDeactivated(ShellEvent e) {
	}

	/**
	 * While the failure box is open, minimizing is vetoed; otherwise the window is hidden and the
	 * tray's "show main window" item is enabled to reopen it.
	 */
	public final void shellIconified(ShellEvent e) {
		if (this.mainWindow.failureBoxOpen) {
			e.doit = false;
		} else {
			this.mainWindow.hideWindow();
			Drarania.setTrayMenuItemEnabled(Drarania
					.getResourceBundle().getLocaleBundles().getTrayMenu("showmainwindow"), true);
		}
	}

	/**
	 * Closing is cancelled unless handleClose reports that the program is exiting.
	 */
	public final void shellClosed(ShellEvent e) {
		boolean exiting = this.mainWindow
				.handleClose(true);

		if (!exiting) {
			e.doit = false;
		}

	}

}
