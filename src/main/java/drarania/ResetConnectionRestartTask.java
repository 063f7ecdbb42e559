/*
 * Runnable that marks the main window as aborting and then starts a fresh connect thread.
 */
package drarania;

final class ResetConnectionRestartTask implements Runnable
{
	ResetConnectionRestartTask()
	{
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run()
	{
		Drarania.getMainController().setAborting();
		Drarania.getMainController().startConnectThread();

	}

}
