package drarania.util.bootstrap;

import java.io.IOException;

/**
 * Flushes data when the program exits normally or is killed by <tt>kill</tt>.
 */
final class EventLogShutdownHook extends Thread {
	private EventLogger logger;
	
	EventLogShutdownHook(EventLogger logger) {
		this.logger = logger;
	}

	@Override
	public final void run() {
		AppExitEvent event = new AppExitEvent();
		// close runs after logAndSend so that the APP-EXIT line is written before the file is
		// closed.
		logger.logAndSend(event, false);
		try {
			logger.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
