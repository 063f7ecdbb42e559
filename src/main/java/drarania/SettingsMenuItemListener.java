/*
 * Menu-item listener that opens the settings of the given main window on each selection, the same
 * call SettingsButtonListener makes.
 */
package drarania;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SettingsMenuItemListener extends SelectionAdapter {

	private MainWindow mainWindow;

	SettingsMenuItemListener(MainWindow mainWindow) {
		super();
		this.mainWindow = mainWindow;
	}

	/**
	 * Selection opens the settings.
	 */
	public final void widgetSelected(SelectionEvent e) {
		mainWindow.openSettings();
	}
}
