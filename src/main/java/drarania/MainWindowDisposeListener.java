/*
 * When the main window is disposed, skips the exit prompt unless warn-on-exit is on, then runs the
 * window's checks.
 */
package drarania;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

final class MainWindowDisposeListener implements DisposeListener {

	private MainWindow mainWindow;

	MainWindowDisposeListener(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	public final void widgetDisposed(DisposeEvent e) {
		if(!Drarania.getConfig().isWarnOnExit()) {
			MainWindow.setSkipExitPrompt(true);
		}
		mainWindow.runChecks();
	}

}
