/*
 * Exits from a selection, letting the main window refuse the close first; once it agrees, both
 * shells are disposed and the process exits with status 0.
 */
package drarania;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ExitSelectionListener extends SelectionAdapter
{
	ExitSelectionListener(Drarania drarania)
	{
	}
	
	public final void widgetSelected(SelectionEvent event)
	{
		if (Drarania.isMainControllerSet())
		{
			MainWindow controller = Drarania.getMainController();
			if (!controller.handleClose(true))
			{
				return;
			}
			controller.shell.dispose();
		}
		Drarania.shell.dispose();
		System.exit(0);	
	}
}
