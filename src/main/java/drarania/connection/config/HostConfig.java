/*
 * Describes a remote given as a host name or literal IP at a fixed port. resolved stays null until
 * ConfigValidator.validateHost resolves the host and stores the set, so isResolvable is false
 * before validation.
 */
package drarania.connection.config;

import java.util.Set;

import drarania.connection.config.validators.ConfigValidator;

public final class HostConfig extends RemoteConfig {

	private final String host;
	private Set resolved;

	public HostConfig(String host, int port, Protocol protocol){
		super(protocol, port);
		this.host = host;
		resolved = null;
	}

	public final void setResolved(Set resolved) {
		this.resolved = resolved;
	}

	@Override
	public final String getHost() {
		return host;
	}

	public final boolean isIpAddress() {
		return ConfigList.isIpAddress(host);
	}

	@Override
	public final boolean validate() {

		ConfigValidator configValidator = new ConfigValidator();
		return configValidator.validateHost(this);
	}

	@Override
	public final Set getAddresses() {
		return resolved;
	}

}
