/*
 * On a menu-detect event, asks the owning Drarania instance to show the stored menu at the cursor
 * on the shared display.
 */
package drarania;

import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.widgets.Menu;

final class TrayMenuListener implements MenuDetectListener
{

	private Menu menu;
	private Drarania owner;

	TrayMenuListener(Drarania drarania, Menu menu)
	{
		owner = drarania;
		this.menu = menu;
	}


	public final void menuDetected(MenuDetectEvent event)
	{
		owner.showMenuAtCursor(Drarania.display, menu);
	}
}
