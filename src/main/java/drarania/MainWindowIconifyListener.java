package drarania;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Minimizing the main window hides it and enables the tray's "show main window" item.
 */
final class MainWindowIconifyListener implements Listener {

	private MainWindow mainWindow;

	MainWindowIconifyListener(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	public final void handleEvent(Event event) {
		MainWindow.hideWithNotice(this.mainWindow);
	}
}
