/*
 * Blocks until a process exits, logs its exit code and then reports the process and code to the
 * manager's onProcessExited. If the wait is interrupted, it restores the interrupt flag and the
 * manager is not told.
 */
package drarania.connection;

import drarania.util.Logger;

public final class ProcessWatcher implements Runnable
{
    private final Process process;
    private final ConnectionManager manager;
    private static final Logger logger = Logger.getInstance();

    public ProcessWatcher(Process processReference, ConnectionManager vpnManager)
    {
        process = processReference;
        manager = vpnManager;
    }

    public final void run()
    {
        if (process == null)
        {
            return;
        }

        try
        {
            process.waitFor();
            int exitCode = process.exitValue();
            logger.logLine("OpenVPN process exited with the code: " + exitCode);
            manager.onProcessExited(process, exitCode);
        }
        catch (InterruptedException e)
        {
            logger.logLine("Interrupted waiting for Drarania process");
            Thread.currentThread().interrupt();
        }
    }
}
