/*
 * Toggles the main window. If a main window exists and is shown, it is hidden and the tray "show"
 * item is enabled; otherwise the main window is shown.
 */
package drarania;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ShowWindowListener implements Listener
{
	ShowWindowListener(Drarania drarania)
	{
	}
	
	public final void handleEvent(Event event)
	{
		if (Drarania.isMainControllerSet() && !Drarania.getMainController().isHidden())
		{
			Drarania.getMainController().hideWindow();
			Drarania.setTrayMenuItemEnabled(Drarania.getResourceBundle().getLocaleBundles().getTrayMenu("showmainwindow"), true);
		}
		else
		{
			Drarania.showMainWindow();
		}
	}
}
