/*
 * Runnable that aborts the main window's connection when run.
 */
package drarania;

final class NetworkLossAbortTask implements Runnable
{

	NetworkLossAbortTask(NetworkStateHandler handler)
	{
	}


	public final void run()
	{
		Drarania.getMainController().abortConnection();
	}
}
