/*
 * Runnable that shuts the main window down if one exists, disposes the shells and exits with
 * status 0.
 */
package drarania;

final class ShutdownTask implements Runnable
{

	ShutdownTask()
	{
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run()
	{
		if (Drarania.isMainControllerSet())
		{
		    MainWindow controller = Drarania.getMainController();
			controller.shutdown(true);
			controller.shell.dispose();
		}
		Drarania.shell.dispose();
		System.exit(0);

	}

}
