/*
 * Output stream that collects bytes into a line and logs that line when a newline byte arrives.
 * Each byte becomes one char, so multibyte characters are not decoded.
 */
package drarania.util;

import java.io.OutputStream;

final class LogLineStream extends OutputStream {
    private StringBuilder buffer = new StringBuilder();

    private Logger logger;

    LogLineStream(final Logger logger) {
        super();
        this.logger = logger;
    }

    @Override
    public final void write(int b) {
        if (b == '\n') {
            this.logger.logLine(buffer.toString());
            buffer = new StringBuilder();
        } else {
            buffer.append((char) b);
        }
    }
}
