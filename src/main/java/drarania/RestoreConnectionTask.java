/*
 * Runnable posted on network recovery; it marks aborting, then starts a new connect thread.
 */
package drarania;

final class RestoreConnectionTask implements Runnable
{
	RestoreConnectionTask(NetworkStateHandler handler)
	{
	}

	public final void run()
	{
		Drarania.getMainController().setAborting();

		Drarania.getMainController().startConnectThread();
	}
}
