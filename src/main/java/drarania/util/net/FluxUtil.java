package drarania.util.net;

import java.net.UnknownHostException;
import java.util.Set;

import drarania.config.ConfigurationManager;
import drarania.util.Logger;

/**
 * Gives the flux server: the domain set by --debug-fdom, resolved through DNSService. Nothing
 * when fluxing is off (--no-fluxing) or no domain is set.
 */
public final class FluxUtil {
	private static final Logger logger = Logger.getInstance();

	/**
	 * @param check
	 *            the "check flux domain" flag; --no-check-fdom is discarded by
	 *            ConfigurationManager.noOp, so nothing reads it
	 */
	public FluxUtil(boolean check) {
	}

	/**
	 * @param seed
	 *            not used: only a domain given by --debug-fdom is known
	 * @return the flux domain's addresses on port 443, or null
	 */
	public final ServerAddress getFluxConfig(String seed) {
		ConfigurationManager config = ConfigurationManager.getInstance();
		String domain = config.getFilterSetting();
		if (!config.isOnline() || domain == null || domain.length() == 0) {
			return null;
		}
		try {
			Set ips = new DNSService().resolveAll(domain, 2000, 5);
			return new ServerAddress(domain, Integer.valueOf(443), ips);
		} catch (UnknownHostException e) {
			logger.logLine("Could not resolve flux domain " + domain);
			return null;
		}
	}
}
