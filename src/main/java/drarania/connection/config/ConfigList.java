package drarania.connection.config;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import drarania.util.Logger;

/**
 * ConfigList is a class used to hold a list of EndpointConfigs and run methods
 * across all EndpointConfigs within the list.
 * 
 * @file ConfigList.java
 */
public final class ConfigList {

	private static final Logger logger = Logger.getInstance();

	/**
	 * List of EndpointConfigs representing IP-port-protocol combinations
	 */
	private final List configs;

	/**
	 * Constructor for an empty EndpointConfig list
	 */
	public ConfigList() {
		configs = new LinkedList();
	}

	/**
	 * Validates the configs in order until one of them is valid.
	 * 
	 * @return anyValid
	 */
	public final boolean anyValid() {

		// Stops at the first valid config; validation does network work, and the configs after it
		// stay untested.
		for (Iterator iterator = configs.iterator(); iterator.hasNext();) {
			EndpointConfig endpointConfig = (EndpointConfig) iterator.next();
			if (endpointConfig.validate()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gives the number of EndpointConfigs within List
	 * 
	 * @return size
	 */
	public final int size() {

		return configs.size();
	}

	/**
	 * Checks whether any of the EndpointConfigs within list have been tested
	 * 
	 * @return anyTested
	 */
	private boolean anyTested() {

		for (Iterator iterator = configs.iterator(); iterator.hasNext();) {
			EndpointConfig config = (EndpointConfig) iterator.next();
			if (config.isTested()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts the number of Resolvable EndpointConfigs
	 * 
	 * @return resolvableCount
	 */
	public final int countResolvable() {

		int count = 0;
		for (Iterator iterator = configs.iterator(); iterator.hasNext();) {
			EndpointConfig config = (EndpointConfig) iterator.next();
			if (config.isResolvable()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Counts the number of connectable EndpointConfigs
	 * 
	 * @return connectableCount
	 */
	public final int countConnectable() {

		int count = 0;
		for (Iterator iterator = configs.iterator(); iterator.hasNext();) {
			EndpointConfig config = (EndpointConfig) iterator.next();
			if (config.isConnectable()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Adds an endpoint config to the config list - configs
	 * 
	 * @param config
	 *            to add
	 */
	public final void add(EndpointConfig config) {

		configs.add(config);
	}

	/**
	 * Adds a number of endpoint configs to the config list - configs
	 * 
	 * @param configs
	 *            to add
	 */
	public final void addAll(List configs) {

		this.configs.addAll(configs);
	}

	/**
	 * Checks whether a string is an IP address or not
	 * 
	 * @param str
	 * @return true if str has the form of an IPv4 address
	 */
	public static boolean isIpAddress(String str) {

		return str.matches("\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b");
	}

	/**
	 * Returns string representing config list - string contains
	 * IP-port-protocol combinations represented as connection profiles which
	 * are ready to use by OpenVPN
	 * 
	 * @return config text
	 */
	@Override
	public final String toString() {

		StringBuilder str = new StringBuilder("");
		// These flags are computed once over the whole list and then applied to each config.
		boolean tested = anyTested();
		boolean connectable = countConnectable() > 0;
		boolean resolvableOnly = (!connectable && countResolvable() > 0);

		logger.log(new StringBuilder("wasTested? ").append(tested).toString());
		logger.log(new StringBuilder("hasConnected? ").append(connectable)
				.toString());
		logger.log(new StringBuilder("onlyResolved? ").append(resolvableOnly)
				.toString());

		for (Iterator iterator = configs.iterator(); iterator.hasNext();) {
			EndpointConfig config = (EndpointConfig) iterator.next();

			boolean includeAddress;
			// Before any test, every config is written. After testing, disabled configs are
			// skipped; if any config connected, only connectable ones are written; otherwise, if
			// any resolved, only resolvable ones; otherwise all enabled ones.
			if (!tested) {
				includeAddress = true;
			} else if (!config.isEnabled()) {
				includeAddress = false;
			} else {
				includeAddress = false;
				boolean everything = (!resolvableOnly && !connectable);
				if ((connectable && config.isConnectable())
						|| (resolvableOnly && config.isResolvable())
						|| everything) {
					includeAddress = true;
				}
			}

			if (includeAddress) {
				str.append(config.toString());
			}
		}
		return str.toString();
	}
}
