package drarania.connection.config;

/**
 * Class represents an endpoint: port, protocol combination or a flux config
 * 
 * @file EndpointConfig.java
 */
public abstract class EndpointConfig {

	/**
	 * Communication protocol
	 */
	private Protocol protocol;
	/**
	 * Boolean describing whether Config has been flagged for use
	 */
	private boolean enabled;
	/**
	 * Indicates whether config has been tested
	 */
	private boolean tested;
	/**
	 * Network port
	 */
	private final int port;

	/**
	 * Constructor
	 * 
	 * @param protocol
	 * @param port
	 */
	public EndpointConfig(Protocol protocol, int port) {
		// New configs start enabled and untested; disable and markTested are the only ways to
		// change that afterwards.
		this.protocol = protocol;
		enabled = true;
		tested = false;
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	public final Protocol getProtocol() {
		return protocol;
	}

	public abstract boolean validate();

	public final void disable() {
		enabled = false;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public abstract boolean isResolvable();

	public abstract boolean isConnectable();

	/**
	 * Once set, tested is never cleared, so the validators take their cached path on every later
	 * call.
	 */
	public final void markTested(boolean isValid) {
		tested = true;
	}

	public final boolean isTested() {
		return tested;
	}
}
