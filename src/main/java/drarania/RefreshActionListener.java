package drarania;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RefreshActionListener extends SelectionAdapter {

	private MainWindow mainWindow;

	RefreshActionListener(MainWindow mainWindow) {
		super();
		this.mainWindow = mainWindow;
	}

	/**
	 * Selection opens the settings, whatever the class name suggests.
	 */
	public final void widgetSelected(SelectionEvent e) {
		mainWindow.openSettings();
	}
}
