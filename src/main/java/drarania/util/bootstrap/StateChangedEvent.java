package drarania.util.bootstrap;

import java.io.IOException;

import app.vpn.OpenVpnChecker;
import drarania.analytics.AnalyticsSink;
import drarania.util.Logger;

public final class StateChangedEvent extends Event {
	
	private static final Logger log = Logger.getInstance();
	
	public StateChangedEvent(String oldState, String newState) {
		super();
		putField("oldState", oldState);
		putField("newState", newState);
	}

	@Override
	public final String getName() {
		return "STATE-CHANGED";
	}
	
	/*
	 * We only want to do two things when a state-changed event happens:
	 * 
	 * 1) If we're coming up, send an "enabled" event.
	 * 2) If we're coming down, send a "disabled" event.
	 */
	@Override
	public final void send(boolean blocking) {
		// Only newState decides what is sent; oldState appears only in the logged line.
		String state = (String) fields.get("newState");
		boolean sendEvent = false;
		String eventName = null;
		// if we're going to the ALIVE state, send an "enabled" event...
		if ("ALIVE".equals(state) || "DISCONNECTED".equals(state)) {
			sendEvent = true;
			if ("ALIVE".equals(state)) {
				eventName = "ENABLED";
			} else {
				eventName = "DISABLED";
				// A disconnect is always sent non-blocking, whatever the caller asked for.
				blocking = false;
			}
		}
		
		if (sendEvent) {
			try {
				AnalyticsSink tracker = OpenVpnChecker.createAnalyticsTracker();
				// The sink receives a new CustomEvent named ENABLED or DISABLED with no fields,
				// not this event. Any other state sends nothing.
				Event custom = new CustomEvent(eventName);
				tracker.sendEvent(custom, blocking);
			} catch (IOException e) {
				log.logError("Could not transmit state change event.", e);
			}
		}
	}
}
