/*
 * Selection listener that shows the main window each time its widget is selected.
 */
package drarania;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ShowWindowSelectionListener extends SelectionAdapter
{
	ShowWindowSelectionListener(Drarania drarania)
	{
	}

	public final void widgetSelected(SelectionEvent event)
	{
		Drarania.showMainWindow();
	}
}
