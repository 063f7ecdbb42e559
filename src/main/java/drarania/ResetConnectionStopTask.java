package drarania;

/**
 * Queued by ResetConnectionCommand ahead of ResetConnectionRestartTask.
 */
final class ResetConnectionStopTask implements Runnable
{
	ResetConnectionStopTask()
	{

	}

	public final void run()
	{
		// Display calls originating from this scope must be called from dispatch thread
		Drarania.getMainController().abortConnection();

	}
}
