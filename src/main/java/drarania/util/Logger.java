/*
 * Keeps one shared Logger, built with options 11 (stderr, verbose and a timestamped file),
 * alongside static helpers for backtraces and log pruning. Each line passed to writeLine goes both
 * to a small static ring buffer that drainBuffer empties and to AbstractLogger.log. openFile moves
 * output to a file under the data directory, deleting the file it replaces, and registers a
 * LogCloser shutdown hook once per Logger. pruneOldLogs removes drarania*.log files older than a
 * week from that same directory.
 */
package drarania.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Default implementation of the AbstractLogger class.
 */
public class Logger extends AbstractLogger {
    /**
     * Most recent log lines, emptied by drainBuffer()
     */
    private static RingBuffer recentLines = new RingBuffer(10);

    /**
     * 11 is 1 + 2 + 8 in the option bits below. Static fields initialise in textual order, so
     * recentLines already exists while this constructor runs.
     */
    private static Logger instance = new Logger(11);

    public static Logger getInstance() {
        return instance;
    }

    public static void reopenLogFile(String fname, boolean append) {
        instance.openFile(fname, append);
    }

    private Thread shutdownHook = null;

    /**
     * Deletes drarania*.log files in the data directory once they are more than 7 whole days old.
     * If the directory is unlistable, nothing happens.
     */
    private static void pruneOldLogs() {
        File path = new File(Environment.getDataPath());
        File[] files = path.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file != null) {
                if (file.isFile()) {
                    String fileName = file.getName();
                    if (fileName.startsWith("drarania") && fileName.endsWith(".log")) {
                        long lastMod = file.lastModified();
                        long now = System.currentTimeMillis();
                        long delta = now - lastMod;
                        // delta / 86400000L is integer division into whole days before rounding,
                        // so a file 8 days 5 hours old gives 8 and is deleted, while one 7 days 23
                        // hours old gives 7 and is kept.
                        int dayDelta = Math.round(delta / 86400000L);
                        if (dayDelta > 7) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    private synchronized void openFile(String fname, boolean append) {
        appendToFile = append;
        try {
            // Reopening closes the current writer and deletes its file, so the previous log does
            // not survive a switch; the first open skips this step.
            if ((fileWriter != null) && (filePath != null)) {
                fileWriter.close();
                File f = new File(filePath);
                f.delete();
            }

            File dataDirectory = new File(Environment.getDataPath());
            // Without the data directory no file is set and stderr is switched on instead; any
            // earlier file has already been deleted above.
            if (!dataDirectory.exists()) {
                stderrEnabled = true;
                this.logLine("VpnClient home directory does not exist, will log to standard output.");
                return;
            }
            setFile(Environment.getDataPath() + System.getProperty("file.separator") + fname);
            // The hook is added once per Logger, so repeated reopenLogFile calls do not stack
            // LogCloser hooks.
            if (shutdownHook == null) {
                shutdownHook = new LogCloser(this);
                Runtime.getRuntime().addShutdownHook(shutdownHook);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Constructs a Logger with default settings.
     */

    public Logger() {
        this(0);
    }

    public final OutputStream getOutputStream() {
        return new LogLineStream(this);
    }

    /**
     * opts is a bit set: 1 is stderr, 2 is verbose, 4 prunes old logs and opens drarania.log, and
     * 8 opens a timestamped file.
     */
    public Logger(int opts) {
        if (Environment.getOsType() == 0) {
            newline = "\r\n";
        }

        if ((opts & 1) != 0) {
            stderrEnabled = true;
        }

        if ((opts & 2) != 0) {
            verbose = true;
        }

        if ((opts & 4) != 0) {
            pruneOldLogs();

            try {
                // Option 4 hands setFile the bare name drarania.log, while option 8 goes through
                // openFile and the data directory.
                this.setFile("drarania.log");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The file name looks like drarania-yyyyMMdd_HHmmss.log. A new file is opened with append
        // off.
        if ((opts & 8) != 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String logFileNamePrefix = "drarania";
            StringBuilder filename = new StringBuilder(logFileNamePrefix);
            String timestamp = simpleDateFormat.format(new Date());

            filename.append("-").append(timestamp).append(".log");

            openFile(filename.toString(), false);
        }
    }

    private static String formatStack(StackTraceElement[] stack) {
        String stackStr = "";
        // Starting at index 1 drops frame 0, which is logWithBacktrace itself when called from
        // there.
        for (int x = 1; x <= stack.length - 1; x++) {
            stackStr = stackStr + "\n\t at " + stack[x].toString();
        }

        return stackStr;
    }

    public static void logWithBacktrace(Object txt) {
        // Uses a fresh Logger with option 1 (stderr), not the shared instance.
        Logger log = new Logger(1);
        StringBuilder logMsg = new StringBuilder("Backtrace>>");
        Throwable t = new Throwable();
        // Frame 0 is this method and frame 1 its direct caller, so index 2 names the method that
        // called that caller.
        String caller = t.getStackTrace()[2].getClassName() + "." + t.getStackTrace()[2].getMethodName() + "(" +
                t.getStackTrace()[2].getLineNumber() + ")";
        logMsg.append(caller).append(" | ").append((txt == null) ? "<?static context?>" : txt);
        logMsg.append(" ").append(formatStack(new Throwable().getStackTrace()));
        log.logLine(logMsg.toString());
    }

    public final void writeLine(String str) {
        // The buffered copy keeps its line ending, so drainBuffer can join entries directly.
        recentLines.add(str + newline);
        super.log(str + newline);
    }

    /**
     * Removes and returns all buffered recent log lines.
     */
    public static String drainBuffer() {
        String result = "";
        StringBuilder toReturn = new StringBuilder("");
        // Loops until remove returns null, so a second drain with no new lines in between returns
        // an empty string.
        while ((result = (String) recentLines.remove()) != null) {
            toReturn.append(result);
        }
        return toReturn.toString();
    }

    public static void main(String[] args) {
        pruneOldLogs();
    }
}
