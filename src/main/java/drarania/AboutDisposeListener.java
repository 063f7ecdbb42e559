package drarania;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

final class AboutDisposeListener implements DisposeListener
{
	AboutDisposeListener(AppMenuAboutListener listener)
	{

	}

	public final void widgetDisposed(DisposeEvent event)
	{
		// Set again only when warn-on-exit is off; otherwise it stays cleared.
		if (!Drarania.getConfig().isWarnOnExit())
		{
			Drarania.getMainController().setSkipExitPrompt(true);
		}
	}
}
