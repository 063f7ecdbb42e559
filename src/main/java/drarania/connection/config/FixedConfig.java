package drarania.connection.config;

import drarania.connection.config.validators.ConfigValidator;

/**
 * Class used to represent a resolved IP which doesn't need to be resolved again
 * 
 * @file FixedConfig.java
 */
public final class FixedConfig extends EndpointConfig {

	/**
	 * IP address held within the config
	 */
	private final String address;
	private boolean checked;

	/**
	 * Constructor
	 * 
	 * @param address
	 * @param port
	 * @param protocol
	 */
	public FixedConfig(String address, int port, Protocol protocol) {
		super(protocol, port);
		this.address = address;
		this.checked = false;
	}

	/**
	 * Returns true - IP address is already resolved
	 * 
	 * @return resolvable
	 */
	@Override
	public final boolean isResolvable() {

		// An address needs no lookup, so a fixed config always counts as resolvable.
		return true;
	}

	public final String getAddress() {

		return address;
	}

	/**
	 * Returns ConnectionProfile for a resolved address
	 * 
	 * @return connectionProfile
	 */
	@Override
	public final String toString() {

		StringBuilder str = new StringBuilder();
		StringBuilder remoteText = new StringBuilder();
		remoteText.append("<connection>\n");
		if (getProtocol().equals(Protocol.TCP)) {
			remoteText.append("connect-retry 1");
			remoteText.append("\n");
		}
		remoteText.append("remote ");
		remoteText.append(address);
		remoteText.append(" ");
		remoteText.append(getPort());
		remoteText.append(" ");
		remoteText.append(getProtocol().toString().toLowerCase());
		remoteText.append("\n");
		remoteText.append("</connection>\n");
		str.append(remoteText.toString());
		return str.toString();
	}

	@Override
	public final boolean isConnectable() {

		// Never connectable, so ConfigList leaves fixed configs out whenever some other config
		// connected.
		return false;
	}

	@Override
	public final boolean validate() {

		ConfigValidator configValidator = new ConfigValidator();
		return configValidator.validateFixed(this);
	}
}
