package drarania.connection.config.validators;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.net.ssl.SSLHandshakeException;

import drarania.config.ConfigurationManager;
import drarania.connection.config.ConfigList;
import drarania.connection.config.EndpointConfig;
import drarania.connection.config.FixedConfig;
import drarania.connection.config.FluxConfig;
import drarania.connection.config.HostConfig;
import drarania.connection.config.Protocol;
import drarania.connection.config.RemoteConfig;
import drarania.connection.preflight.UdpReachabilityTester;
import drarania.util.Logger;
import drarania.util.net.DNSService;

/**
 * This class tests that the various input strings are appropriate for passing
 * on to OpenVPN and will result in connections. It adds these enabled and
 * resolved addresses and also the appropriate finished connection profile for
 * connecting.
 * 
 * @file ConfigValidator.java
 */
public class ConfigValidator {

	private final Logger logger;

	/**
	 * Constructor for ConfigValidator
	 * 
	 * @param logger
	 *            - instance of Logger used to do actual logging
	 */
	private ConfigValidator(Logger logger) {

		this.logger = logger;
	}

	/**
	 * Default constructor for ConfigValidator
	 */
	public ConfigValidator() {

		this(Logger.getInstance());
	}

	/**
	 * If the config was already tested, returns whether it is still enabled;
	 * otherwise checks that UDP is not blocked for it
	 * 
	 * @param fluxConfig
	 * @return true if the flux config may be used
	 */
	public final boolean validateFlux(FluxConfig fluxConfig) {

		// No markTested here; testFlux marks the config only after a flux domain was generated.
		if (fluxConfig.isTested()) {
			return fluxConfig.isEnabled();
		} else {
			return checkNotBlockedUdp(fluxConfig);
		}
	}

	/**
	 * testFlux configure the connection profile for flux
	 * 
	 * @param config
	 *            - FluxConfig
	 * @return boolean - true for configuration test is valid
	 */
	public final boolean testFlux(FluxConfig config) {

		logger.log("Testing config for fluxed remote");
		// Marked before the addresses are tested, so a config whose test fails still counts as
		// tested.
		config.markTested(true);
		return testAddresses(config.getAddresses(), config);
	}

	/**
	 * Method checks whether UDP is blocked or not. Then it checks for server
	 * availability
	 * 
	 * @param fixedConfig
	 * @return true if the endpoint could be reached
	 */
	public final boolean validateFixed(FixedConfig fixedConfig) {

		if (fixedConfig.isTested()) {
			return fixedConfig.isConnectable();
		} else {
			// Marked before the UDP check, so a config disabled there still counts as tested and a
			// repeated call goes straight to isConnectable.
			fixedConfig.markTested(true);
			if (!checkNotBlockedUdp(fixedConfig)) {
				return false;
			} else {
				logger.log(new StringBuilder("Testing config for: ").append(
						fixedConfig.getAddress()).toString());
				return testEndpoint(fixedConfig.getAddress(), fixedConfig);
			}
		}
	}

	/**
	 * Resolves the host and tests the resolved addresses
	 * 
	 * @param hostConfig
	 * @return true if any resolved address is connectable
	 */
	public final boolean validateHost(HostConfig hostConfig) {

		if (hostConfig.isTested()) {
			return hostConfig.isConnectable();
		} else {
			hostConfig.markTested(true);
			if (!checkNotBlockedUdp(hostConfig)) {
				return false;
			} else {
				logger.log(new StringBuilder("Testing config for: ").append(
						hostConfig.getHost()).toString());
				// The set is stored before the check. Null (unknown host) ends validation here with
				// false; a host given as an IP is its own one address.
				Set resolved = resolveHost(hostConfig);
				hostConfig.setResolved(resolved);
				if (!hostConfig.isResolvable()) {
					return false;
				}
				return testAddresses(resolved, hostConfig);
			}
		}
	}

	/**
	 * Disables a UDP config when TCP is forced by the settings or an external
	 * proxy is configured
	 * 
	 * @param endpointConfig
	 * @return false if the config was disabled
	 */
	private boolean checkNotBlockedUdp(EndpointConfig endpointConfig) {

		// TCP configs always pass. A UDP config passes only when TCP is not forced and the proxy
		// is null or "none"; otherwise it is disabled, which also keeps it out of the ConfigList
		// output once testing has run.
		boolean blocked = true;
		if (endpointConfig.getProtocol() == Protocol.UDP) {
			boolean useTcpSetting = ConfigurationManager.getInstance()
					.isUseTcp();
			String externalProxy;
			if (!useTcpSetting) {
				externalProxy = ConfigurationManager.getInstance().getProxy();
				blocked = !(externalProxy == null || externalProxy
						.equals("none"));
			}
			if (blocked) {
				endpointConfig.disable();
				return false;
			}
		}
		return true;
	}

	/**
	 * Run tests on UDP endpoint or TCP endpoint based on configuration
	 * protocol.
	 * 
	 * @param host
	 *            hostname to test
	 * @param endpointConfig
	 *            configuration - protocol and port to check
	 * @return true if the endpoint is reachable
	 */
	private boolean testEndpoint(String host, EndpointConfig endpointConfig) {

		// A null protocol matches neither branch and returns false instead of throwing.
		if (endpointConfig.getProtocol() == Protocol.UDP) {
			String strLog;
			strLog = new StringBuilder("Running UDP test on ").append(host)
					.append(":").append(endpointConfig.getPort()).toString();
			logger.log(strLog);
			UdpReachabilityTester udpReachabilityTester = new UdpReachabilityTester(
					host, endpointConfig.getPort(), logger);
			return udpReachabilityTester.runTest();
		} else if (endpointConfig.getProtocol() == Protocol.TCP) {
			return testTcp(host, endpointConfig.getPort());
		}
		return false;
	}

	/**
	 * Tests each address and stores the connectable ones in the config
	 * 
	 * @param addresses
	 * @param remoteConfig
	 * @return true if any address is connectable
	 */
	private boolean testAddresses(Set addresses, RemoteConfig remoteConfig) {

		String logMessage;

		// addresses must not be null; iterating it would throw.
		logMessage = new StringBuilder().append("Testing resolvable IPs: ")
				.append(addresses).toString();
		logger.log(logMessage);
		Set storedResolvable = new TreeSet();
		for (Iterator iterator = addresses.iterator(); iterator.hasNext();) {
			String addr = (String) iterator.next();
			if (testEndpoint(addr, remoteConfig)) {
				logMessage = new StringBuilder().append("Adding as connectable ")
						.append(addr).append(":").append(remoteConfig.getPort())
						.toString();
				logger.log(logMessage);
				storedResolvable.add(addr);
			} else {
				logMessage = new StringBuilder()
						.append("Ignoring as not connectable: ").append(addr)
						.append(":").append(remoteConfig.getPort()).toString();
				logger.log(logMessage);
			}
		}
		// The stored set is replaced on every run, even when empty, so isConnectable turns false
		// when no address answered.
		remoteConfig.setStoredAddresses(storedResolvable);
		return storedResolvable.size() > 0;
	}

	/**
	 * If the host is already an IP address, returns a set holding just that
	 * address without resolving. Otherwise resolves the host using DNSService.
	 * 
	 * @param hostConfig
	 * @return resolved addresses, or null if the host is unknown
	 */
	private Set resolveHost(HostConfig hostConfig) {

		String strLog;
		Set resolved;
		if (hostConfig.isIpAddress()) {
			strLog = new StringBuilder().append(hostConfig.getHost())
					.append(" is an IP address, skipping resolution")
					.toString();
			logger.log(strLog);
			resolved = new TreeSet();
			resolved.add(hostConfig.getHost());
		} else {
			try {
				DNSService dns;

				strLog = new StringBuilder("Resolving ")
						.append(hostConfig.getHost()).append(" using DNS")
						.toString();
				logger.log(strLog);
				dns = new DNSService();
				// arguments: host, timeout, size
				resolved = dns.resolveAll(hostConfig.getHost(), 2000, 5);
			} catch (UnknownHostException e) {
				strLog = new StringBuilder().append("Unknown host: ")
						.append(hostConfig.getHost()).toString();
				logger.log(strLog);
				// Null rather than empty tells callers that the host was unknown.
				resolved = null;
			}
		}
		return resolved;
	}

	/**
	 * Tests for TCP availability; a failed TLS handshake still counts as
	 * reachable
	 * 
	 * @param host
	 * @param port
	 * @return true if the host could be reached
	 */
	private boolean testTcp(String host, int port) {

		String strLog = new StringBuilder("Running TCP test on ").append(host)
				.append(":").append(port).toString();
		logger.log(strLog);
		// HTTPS is only a way to open a TCP connection. A handshake failure still proves the port
		// answered and returns true; any other IOException, timeouts included, returns false.
		try {
			StringBuilder urlStr = new StringBuilder();
			urlStr.append("https://");
			urlStr.append(host);
			urlStr.append(":");
			urlStr.append(port);
			URL url = new URL(urlStr.toString());
			URLConnection connection = url.openConnection();

			// connect and read timeouts in milliseconds
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);

			InputStream inputStream = connection.getInputStream();
			connection.connect();
			// read one line to confirm the server responds
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream));
			try {
				reader.readLine();
			} finally {
				reader.close();
			}

		} catch (SSLHandshakeException sslHandshakeException) {
			logger.log("Exception during handshake, acceptable as was able to connect.");
		} catch (UnknownHostException unknownHostException) {
			strLog = new StringBuilder().append("Could not find host ")
					.append(host).append(":").append(port).toString();
			logger.log(strLog);
			return false;
		} catch (IOException ioException) {
			strLog = new StringBuilder()
					.append(ioException.getClass().getCanonicalName())
					.append(" testing ").append(host).append(":").append(port)
					.toString();
			logger.log(strLog);
			return false;
		}
		return true;
	}

	/**
	 * Validates sample hosts and prints the resulting config text; it needs network and DNS
	 * access.
	 */
	public static void main(String args[]) { // For Testing the functionality

		ConfigList configList = new ConfigList();

		HostConfig hostConfig = new HostConfig(("bad.vpnhost.example"),
				443, Protocol.UDP);
		HostConfig hostConfig1 = new HostConfig("www.vpnhost.example", 81,
				Protocol.TCP);
		HostConfig hostConfig2 = new HostConfig("www.vpnhost.example", 82,
				Protocol.UDP);

		HostConfig hostConfig3 = new HostConfig("whereis2.vpnhost.example", 443,
				Protocol.UDP);

		HostConfig hostConfig4 = new HostConfig("whereis.vpnhost.example", 443,
				Protocol.TCP);

		configList.add(hostConfig);
		configList.add(hostConfig1);
		configList.add(hostConfig2);
		configList.add(hostConfig3);
		configList.add(hostConfig4);

		configList.anyValid();

		System.out.println(configList.toString());

	}
}
