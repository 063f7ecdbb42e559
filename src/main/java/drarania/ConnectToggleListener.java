/*
 * Toggles the connection when selected. It first shows the main window if it is hidden. It then
 * starts a connect thread when no connection is alive or in progress, and otherwise aborts the
 * current one, logging which click it was.
 */
package drarania;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import drarania.util.bootstrap.DisableClickedEvent;
import drarania.util.bootstrap.EnableClickedEvent;

final class ConnectToggleListener extends SelectionAdapter
{
	ConnectToggleListener(Drarania drarania)
	{
	}
	
	public final void widgetSelected(SelectionEvent event)
	{
		if (Drarania.getMainController().isHidden())
		{
			Drarania.showMainWindow();
		}

		if (!Drarania.getConnection().isAlive() && !Drarania.getConnection().isInProgress())
		{
			Drarania.eventLogger.log(new EnableClickedEvent());
			Drarania.getMainController().startConnectThread();
		}
		else
		{
			Drarania.eventLogger.log(new DisableClickedEvent());
			Drarania.abortActiveConnection();
		}		
	}
}
