package drarania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Reopens the tray menu by raising MenuDetect on the app shell with no event data.
 */
final class ForwardSelectionListener extends SelectionAdapter
{
	ForwardSelectionListener(Drarania drarania)
	{
	}
	
	public final void widgetSelected(SelectionEvent event)
	{
		// Fire a menu-detect event on the app shell
		Drarania.shell.notifyListeners(SWT.MenuDetect, null);
	}
}
