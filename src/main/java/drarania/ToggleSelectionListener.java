package drarania;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * File > Hide goes through the controller's toggle, which hides a shown window and shows a hidden
 * one.
 */
final class ToggleSelectionListener extends SelectionAdapter {
	private MainWindow controller;

	ToggleSelectionListener(MainWindow controller) {
		this.controller = controller;
	}

	@Override
	public final void widgetSelected(SelectionEvent se) {
		this.controller.toggleWindow();
	}
}
