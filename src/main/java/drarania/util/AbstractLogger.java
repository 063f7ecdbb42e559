/*
 * Formats messages with an optional timestamp and thread tag and sends them to standard error, a
 * file, both or neither, as the flags say. Every public write path ends in log, which builds the
 * text once and hands it to each enabled sink; logLine, logError and logThrowable only shape the
 * text first. setFile must run before file output starts, and close ends it.
 */
package drarania.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AbstractLogger {

    protected boolean verbose = false;

    protected boolean stderrEnabled = false;

    private boolean fileEnabled = false;

    protected boolean includeThread = true;

    protected boolean appendToFile = false;

    protected FileWriter fileWriter = null;

    protected String filePath = null;

    protected String newline = "\n";

    /**
     * No line break is added here; callers that want one use logLine. With timestamps off and
     * thread tags on, log("hi") from thread "main" with id 1 writes "<main 1> hi".
     */
    public final void log(String s) {
        StringBuilder sb = new StringBuilder();
        if (verbose) {
            Date logDate = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("[yyyy.MM.dd HH:mm:ss]: ");
            String dateStr = sdf.format(logDate);
            sb.append(dateStr);
        }

        if (includeThread) {
            sb.append("<");
            sb.append(Thread.currentThread().getName());
            sb.append(" ");
            sb.append(Thread.currentThread().getId());
            sb.append("> ");
        }
        sb.append(s);

        if (stderrEnabled) {
            System.err.print(sb.toString());
        }

        if (fileEnabled) {
            try {
                fileWriter.write(sb.toString());
                // Flushing after every message keeps the file current even if the process ends
                // without close.
                fileWriter.flush();
            } catch (IOException e) {
                // Write failures are printed here, not passed to the caller, so logging calls
                // never throw.
                e.printStackTrace();
            }
        }
    }

    public final void setTimestampsEnabled(boolean verbose) {
        this.verbose = verbose;
    }

    public final void setStderrEnabled(boolean stderrEnabled) {
        this.stderrEnabled = stderrEnabled;
    }

    /**
     * appendToFile is read only here, so it must be set before this call; when it is false an
     * existing file is truncated.
     */
    public final void setFile(String filePath) throws IOException {
        this.filePath = filePath;
        fileWriter = new FileWriter(new File(filePath), appendToFile);
        fileEnabled = true;
    }

    public final void logLine(String s) {
        log(s + newline);
    }

    public final void logError(String s, Throwable error) {
        logLine(s);
        logThrowable(error);
    }

    public final void logThrowable(Throwable error) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        error.printStackTrace(printWriter);
        String trace = stringWriter.toString();
        log(trace);
    }

    public final void close() throws IOException {
        if (fileEnabled && fileWriter != null) {
            fileWriter.close();
        }
    }
}
