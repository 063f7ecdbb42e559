/*
 * Event named OPENVPN-WILL-RECOVER carrying the exit code under ovpnExitCode, the hostname, and
 * the internal IP only when non-null.
 */
package drarania.util.bootstrap;

public final class OpenVpnRecoverEvent extends Event {
	
	public OpenVpnRecoverEvent(int errorCode, String hostname, String internalIP) {
		super();
		putField("ovpnExitCode", errorCode);
		putField("hostname", hostname);
		if (internalIP != null) {
			putField("internalIP", internalIP);
		}
	}

	@Override
	public final String getName() {
		return "OPENVPN-WILL-RECOVER";
	}

}
