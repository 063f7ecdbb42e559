package drarania;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;

import drarania.util.NetworkMonitor;
import drarania.util.StateListener;

/**
 * Reacts to link changes: on loss an active connection is aborted and reconnected; on return a
 * connection is restored if needed.
 */
final class NetworkStateHandler implements StateListener
{
	/* (non-Javadoc)
	 * @see drarania.util.StateListener#onStateChanged(boolean)
	 */
	public final void onStateChanged(boolean up)
	{
		Drarania.getLogger().logLine("iface: " + NetworkMonitor.getCurrentIface() + " has changed state: " + (up ? "UP" : "DOWN"));

		if (!up)
		{

			if (Drarania.getConnection().isAlive())
			{
				// notify the user that we are disconnecting!
				MainWindow.showAsyncMessage("Drarania Reconnecting", "Drarania will reconnect due to a temporary loss of network connectivity", 10);

				// We may fail here if the display was disposed as the app exited.
				try
				{
				Display.getDefault().asyncExec(new NetworkLossAbortTask(this));
				} catch (SWTException e)
				{
					// expected
					Drarania.logger.logError("SWTException running async thread, expect display was disposed.", e);
				}			
				// Runs at once on this thread, while the queued abort runs later on the UI thread.
				Drarania.getConnection().markRestoring();
			}
		}
		else if (up)
		{
			// Clear any pending disconnection request
			Drarania.getConnection().resumeRecovery();
			// Delay is reset to 10 every time the network comes back up.
			Drarania.getConfig().setResolvRetry(10);
			if (Drarania.getConnection().isInProgress())
			{
				Drarania.getLogger().logLine("Connection was in progress.");
			}

			if (Drarania.getConnection().isRestoring())
			{
				Drarania.getLogger().logLine("Restoring connection...");
				// Posted with asyncExec so the window work runs on the display thread.
				Display.getDefault().asyncExec(new RestoreConnectionTask(this));
			}
		}
	}
}
