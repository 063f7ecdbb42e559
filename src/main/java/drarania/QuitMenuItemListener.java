package drarania;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class QuitMenuItemListener extends SelectionAdapter {

	private MainWindow mainWindow;

	QuitMenuItemListener(MainWindow mainWindow) {
		super();
		this.mainWindow = mainWindow;
	}

	/**
	 * Selection asks to quit, as closing the main window does.
	 */
	public final void widgetSelected(SelectionEvent e) {
		this.mainWindow.handleQuit();
	}
}
