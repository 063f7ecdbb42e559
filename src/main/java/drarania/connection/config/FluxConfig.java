/*
 * Describes a remote whose addresses and port come from a generated flux domain instead of a fixed
 * host. validate fills fluxDomain, then ConfigValidator tests each of its addresses and stores the
 * connectable ones for RemoteConfig's toString.
 */
package drarania.connection.config;

import java.util.Set;

import drarania.connection.config.validators.ConfigValidator;
import drarania.util.Logger;
import drarania.util.bootstrap.EventLogger;
import drarania.util.bootstrap.RequestedFluxEvent;
import drarania.util.net.FluxUtil;
import drarania.util.net.ServerAddress;

public final class FluxConfig extends RemoteConfig {
	private static final EventLogger eventLogger = EventLogger.getInstance();
	private static final Logger logger = Logger.getInstance();

	private ServerAddress fluxDomain;

	public FluxConfig(Protocol protocol) {
		// The port 0 is not read here, because getPort is overridden to use the flux domain's
		// first port.
		super(protocol, 0);
		fluxDomain = null;
	}

	@Override
	public final boolean validate() {
		ConfigValidator configValidator = new ConfigValidator();
		// Fails early if an already tested config is disabled, or a UDP config is blocked by
		// settings.
		if (!configValidator.validateFlux(this)) {
			return false;
		}
		logger.log("Generating flux domain");
		FluxUtil flux = new FluxUtil(true);
		fluxDomain = flux.getFluxConfig("20130408");

		if (eventLogger != null) {
			eventLogger.log(new RequestedFluxEvent(fluxDomain != null));
		}

		if (fluxDomain == null) {

			return false;
		}
		return configValidator.testFlux(this);
	}

	/**
	 * Returns all IPs of the flux domain, or null if none was generated
	 */
	@Override
	public final Set getAddresses() {
		if (fluxDomain != null) {
			return fluxDomain.getAttributes(); // return all ip
		}
		return null;

	}

	/**
	 * Returns the first port of the flux domain
	 */
	@Override
	public final int getPort() {
		// Needs a successful validate first, since fluxDomain is null until then.
		return ((Integer) fluxDomain.getPorts().get(0)).intValue();
	}

	@Override
	public final String getHost() {

		return "Fluxed";
	}
}
