/*
 * Thread that writes a final line to the given logger and then closes it, printing any failure to
 * close.
 */
package drarania.util;

import java.io.IOException;

final class LogCloser extends Thread {
    private Logger logger;

    LogCloser(final Logger logger) {
        this.logger = logger;
    }

    @Override
    public final void run() {
        logger.logLine("end of log.");
        try {
            this.logger.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
