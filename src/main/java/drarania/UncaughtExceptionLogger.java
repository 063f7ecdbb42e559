/*
 * Handles an uncaught exception from any thread it serves. It logs the error when a logger exists
 * and writes the full stack trace to diagnostic.dump in the home directory. It then ends the
 * process with status 2. formatStackTrace renders the throwable, causes included, as the text
 * written to the file.
 */
package drarania;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

final class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler
{

	UncaughtExceptionLogger()
	{
		//no-op
	}

	public final void uncaughtException(Thread thread, Throwable exception)
	{
		// Logging is skipped when the static logger is null, so the handler itself does not fail
		// on a missing logger.
		if (Drarania.logger != null)
		{
			Drarania.logger.logError("Handling uncaught exception in thread "
					+ thread.getName() + ", exception of type " + exception.getClass().getCanonicalName()
					+ " with message: " + exception.getMessage(), exception);
		}

		// Write exception information to file for the user ...
        PrintWriter writer;
        File crashDumpFile = null;
        try
        {
            crashDumpFile =
                    new File(Drarania.getHomeDirectory() + System.getProperty("file.separator")
                            + "diagnostic.dump");

            // PrintWriter(File) creates or truncates the file; if it cannot be opened,
            // FileNotFoundException is only logged and no dump is written.
            writer = new PrintWriter(crashDumpFile);
            writer.println(formatStackTrace(exception));
            writer.close();
        }
        catch (FileNotFoundException e)
        {
            if (Drarania.logger != null)
            {
                Drarania.logger.logError("Error writing crash dump file: ", e);
            }
        }

        // The process exits with status 2 whether or not the dump file was written.
        System.exit(2);
	}

    private static String formatStackTrace(Throwable t)
    {
        StringWriter sw = null;
        PrintWriter pw = null;
        String ret;

        try
        {
            sw = new StringWriter();
            pw = new PrintWriter(sw);

            t.printStackTrace(pw);
            ret = sw.toString();
        }
        finally
        {
            // StringWriter.close has no effect but declares IOException, which is why the close
            // calls sit in a try that ignores it.
            try
            {
                if (pw != null)
                {
                    pw.close();
                }
                if (sw != null)
                {
                    sw.close();
                }
            }
            catch (IOException eio)
            {
                // ignore!
            }
        }
        return ret;
    }
}
