package drarania.analytics;

import java.io.IOException;

import drarania.util.bootstrap.Event;

/**
 * Receives events for the analytics back-end.
 */
public interface AnalyticsSink {

	/**
	 * Transmit the event and return when it has been delivered.
	 */
	void send(Event event) throws IOException;

	/**
	 * Transmit the event; if blocking is false, return at once and send in the background.
	 */
	void sendEvent(Event event, boolean blocking) throws IOException;
}
