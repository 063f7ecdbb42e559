package drarania.connection.config;

import java.util.Iterator;
import java.util.Set;

import drarania.util.Environment;

/**
 * Base for configs that expand into one connection profile per address; addresses that passed
 * testing take precedence over merely resolved ones.
 */
public abstract class RemoteConfig extends EndpointConfig {
	/**
	 * IP addresses whose IP-port combinations have been tested and worked
	 */
	private Set storedAddresses;

	public RemoteConfig(Protocol protocol, int port) {
		super(protocol, port);
		this.storedAddresses = null;
	}

	public final void setStoredAddresses(Set storedAddresses) {
		this.storedAddresses = storedAddresses;
	}

	/**
	 * Config is resolvable if it has resolved IPs or IPs which have been
	 * extracted from the host config parameter.
	 * 
	 * @return Returns true if can resolve Remote Host
	 */
	@Override
	public final boolean isResolvable() {
		// A null set and an empty set both count as not resolvable.
		Set addresses = getAddresses();
		if (addresses != null && addresses.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if IP addresses have been registered to connect to
	 * 
	 * @return isConnectable
	 */
	@Override
	public final boolean isConnectable() {
		if (storedAddresses != null && storedAddresses.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * The set of addresses used by the host for the config
	 * 
	 * @return addresses
	 */
	public abstract Set getAddresses();

	/**
	 * Builds config text using provided IP addresses and defined protocol and
	 * port
	 * 
	 * @param addresses
	 * @return connection profiles for the addresses
	 */
	private String buildConfigText(Set addresses) {

		StringBuilder str = new StringBuilder();
		// Each address, which must be a String, becomes its own connection block followed by a
		// blank line; TCP blocks get "connect-retry 1" before the remote line.
		for (Iterator iterator = addresses.iterator(); iterator.hasNext();) {
			String addr = (String) iterator.next();
			StringBuilder remoteText = new StringBuilder();

			remoteText.append("<connection>\n");

			if (getProtocol().equals(Protocol.TCP)) {
				remoteText.append("connect-retry 1");
				remoteText.append("\n");
			}

			remoteText.append("remote ");
			remoteText.append(addr);
			remoteText.append(" ");
			remoteText.append(getPort());
			remoteText.append(" ");
			// changes TCP to tcp, UDP to udp
			remoteText.append(getProtocol().toString().toLowerCase());
			remoteText.append("\n");

			remoteText.append("</connection>\n");

			str.append(remoteText.toString());
			str.append("\n");

		}
		return str.toString();
	}

	/**
	 * Gets hostname for remote
	 * 
	 * @return hostname
	 */
	public abstract String getHost();

	/**
	 * Returns string containing all IPs which are connectable. String includes
	 * name of remote followed by details of whether it is connectable,
	 * resolvable or whether it is not blocked. This is followed by connection
	 * profiles for the connectable IPs, or for the resolved IPs if none are
	 * connectable
	 * 
	 * @return config text
	 */
	@Override
	public String toString() {

		StringBuilder str = new StringBuilder();
		Set addresses = getAddresses();
		str.append("### ");
		str.append(getHost());
		str.append(" ###");
		str.append("\n");
		// Diagnostic lines are only written in dev mode; they start with "#", which OpenVPN treats
		// as a comment.
		if (Environment.isDevMode()) {
			str.append("# Connectable? ").append(isConnectable()).append("\n");
			str.append("# Resolvable? ").append(isResolvable()).append("\n");
			str.append("# Valid? ").append(isEnabled()).append("\n");
		}

		// Stored addresses win over resolved ones; if neither set has entries, only the header and
		// footer lines are written.
		if (storedAddresses != null && storedAddresses.size() > 0) {
			str.append(buildConfigText(storedAddresses));
		} else if (addresses != null && addresses.size() > 0) {
			str.append(buildConfigText(addresses));
		}
		str.append("### End ");
		str.append(getHost());
		str.append(" ###");
		str.append("\n");
		return str.toString();
	}

}
