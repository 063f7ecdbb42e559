package drarania;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Every selection, from either the button or the menu, goes through the controller's toggle. So
 * connect and disconnect share one code path.
 */
final class ToggleSelectionListener extends SelectionAdapter {
	private MainWindow controller;

	ToggleSelectionListener(MainWindow controller) {
		this.controller = controller;
	}

	@Override
	public final void widgetSelected(SelectionEvent se) {
		this.controller.toggleClicked();
	}
}
