/*
 * Runnable that enables or disables the first tray-menu item whose text starts with the given text
 * and is not already in the wanted state.
 */
package drarania;

final class MenuItemEnabler implements Runnable
{
	private String text;
	private boolean enabled;

	MenuItemEnabler(String text, boolean enabled)
	{
		this.text = text;
		this.enabled = enabled;
	}


	public final void run()
	{
		if (Drarania.trayMenu == null)
		{
			return;
		}
		for (int i = 0; i < Drarania.trayMenu.getItemCount(); i++)
		{
			// indexOf == 0 is a prefix match; items already in the target state are passed over.
			if (Drarania.trayMenu.getItem(i).getText().indexOf(text) == 0  && Drarania.trayMenu.getItem(i).isEnabled() == !enabled)
			{
				Drarania.trayMenu.getItem(i).setEnabled(enabled);
				return;
			}
		}
	}
}
