package drarania.util.bootstrap;

import java.io.IOException;

import drarania.util.AbstractLogger;
import drarania.util.Environment;

/**
 * A persistent log.
 */
public final class EventLogger extends AbstractLogger {

	/**
	 * Created when the class loads, so the log file is opened and the shutdown hook registered
	 * before the first getInstance returns.
	 */
	private static EventLogger instance = new EventLogger("events.log");
	
	/**
	 * Access the singleton instance of the event logger.
	 */
	public static EventLogger getInstance() {
		return instance;
	}
	
	/**
	 * Private constructor enforces singleton property.
	 */
	private EventLogger(String logPath) {
		appendToFile = true;
		includeThread = false;
		verbose = false;
		stderrEnabled = false;

		String dataPath = Environment.getDataPath();
		String sep = System.getProperty("file.separator");
		// For example, data path D and separator / give D/events.log.
		logPath = dataPath + sep + logPath;

		try {
			// If the file can't be opened, the error is printed and the logger is still created.
			setFile(logPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The private constructor runs once, so exactly one exit hook is registered.
		Runtime.getRuntime().addShutdownHook(new EventLogShutdownHook(this));
	}
	
	/**
	 * Flush an event to disk, and also send it via analytics.
	 * 
	 * @param event An event to flush.
	 */
	public final void log(Event event) {
		// Always asks for a blocking send.
		logAndSend(event, true);
	}
	
	/**
	 * Send out an event based on the value of <tt>blocking</tt>
	 * 
	 * @param event Event to flush to disk and send if appropriate.
	 * @param blocking If true, send out the event synchronously
	 */
	public final void logAndSend(Event event, boolean blocking) {
		// The stamp comes first so that both the sent event and the log line carry the time. The
		// send runs before the line is written.
		event.stampTime();
		event.send(blocking);
		logLine(event.toString());
		
		Event.noop();
	}
}
