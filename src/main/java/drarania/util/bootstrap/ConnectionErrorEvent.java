/*
 * Event named CONNECTION-ERROR carrying an error code, error text and hostname, plus the internal
 * IP only when one is given.
 */
package drarania.util.bootstrap;

public final class ConnectionErrorEvent extends Event {
	
	public ConnectionErrorEvent(int errorCode, String errorText, String hostname, String internalIP) {
		super();
		putField("errorCode", errorCode);
		putField("errorText", errorText);
		putField("hostname", hostname);
		if (internalIP != null) {
			putField("internalIP", internalIP);
		}
	}

	@Override
	public final String getName() {
		return "CONNECTION-ERROR";
	}

}
