package drarania.util.net;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class ServerAddress {
	/** Host address (mandatory) */
	String host;

	/** Ports this host is listening to (one mandatory) */
	private List ports = new LinkedList();

	/** Attributes for this host ( Optional ) */
	Set attributes;

	/**
	 * the origin constructor
	 */
	public ServerAddress(String host, Integer port, Set attributes) {
		/* Add the given port, plus 443 if it differs */
		ports.add(port);
		if (port.intValue() != 443) {
			ports.add(Integer.valueOf(443));
		}

		/* Set fields */
		this.attributes = attributes;
		this.host = host;
	}

	/**
	 * toString method
	 */
	@Override
	public final String toString() {
		return host + ":" + ports.toString() + " (" + attributes + ")";
	}

	/** 获取ports值 */
	public final List getPorts() {
		// Returns the live list, so changes to it alter this object.
		return ports;
	}

	/** 获取attributes值 */
	public final Set getAttributes() {
		return attributes;
	}
}
