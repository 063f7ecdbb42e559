package drarania;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Restoring the main window shows it and disables the tray's "show main window" item.
 */
final class MainWindowDeiconifyListener implements Listener {

	private MainWindow mainWindow;

	MainWindowDeiconifyListener(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	public final void handleEvent(Event event) {
		MainWindow.restoreWithNotice(this.mainWindow);
	}
}
