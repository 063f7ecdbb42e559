package drarania.util.bootstrap;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.vpn.OpenVpnChecker;
import drarania.analytics.AnalyticsSink;
import drarania.util.Logger;

/**
 * Base for analytics events: a name from getName() plus a map of fields, which is sent to the
 * analytics sink and written to the event log.
 */
public abstract class Event {

	private static Logger log = Logger.getInstance();
	
	protected Map fields; // The parameters that this event will transmit
	
	public Event() {
		// The map stays null until the first putField call, so toString has to check for null.
		fields = null;
	}
	
	public Event(Map f) {
		fields = f;
		if (fields == null)
			fields = new HashMap();
	}

	/**
	 * The map is created on first use, so subclasses that use the no-arg constructor can still add
	 * fields. A repeated key replaces the earlier value.
	 */
	public final void putField(String k, Object v) {
		if (fields == null) {
			fields = new HashMap();
		}
		
		fields.put(k, v);
	}
	
	public final Map getFields() {
		return fields;
	}
	
	/**
	 * Stamp the event with the current time.
	 */
	public final void stampTime(){
		Date now = new Date();
		putField("time", now);
	}
	
	/**
	 * Get a name that identifies this event.
	 * 
	 * @return event name
	 */
	public abstract String getName();
	
	/**
	 * Record the event with the analytics back-end.
	 * 
	 * @param blocking Transmit the event synchronously, or return immediately.
	 */
	public void send(boolean blocking) {
		try {
			AnalyticsSink tracker = OpenVpnChecker.createAnalyticsTracker();
			tracker.send(this);
		} catch (IOException e) {
			log.logError("Could not transmit event.", e);
		}
	}
	
	/**
	 * Does nothing; called after an event has been written to the log.
	 */
	public static void noop() {
	}
	
	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		out.append("{");
		out.append("name");
		out.append(" : \"");
		out.append(getName());
		out.append("\"");
		
		if (fields != null) {
			// Keys are cast to String, and putField only takes String keys. Output looks like
			// {name : "STATE-CHANGED", oldState : "A", newState : "B"}, with the fields in HashMap
			// order.
			for (Iterator i = fields.keySet().iterator(); i.hasNext(); ) {
				String key = (String) i.next();
				out.append(", ");
				out.append(key);
				out.append(" : \"");
				Object value = fields.get(key);
				// A null value and a value whose toString returns null both print as null.
				if (value != null && value.toString() != null)
					out.append(value.toString());
				else
					out.append("null");

				out.append("\"");
			}
		}
		out.append("}");
		return out.toString();
	}
}
