package drarania;

/**
 * Queued by NetworkStateHandler to abort the connection on the UI thread.
 */
final class ReconnectRunnable2 implements Runnable
{

	ReconnectRunnable2(NetworkStateHandler handler)
	{
	}


	public final void run()
	{
		Drarania.getMainController().abortConnection();
	}
}
