package drarania;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class MainWindowActionAdapter extends SelectionAdapter {

	private MainWindow mainWindow;

	MainWindowActionAdapter(MainWindow mainWindow) {
		super();
		this.mainWindow = mainWindow;
	}

	/**
	 * Selection minimizes the main window rather than closing it.
	 */
	public final void widgetSelected(SelectionEvent e) {
		this.mainWindow.handleMinimize();
	}
}
