package drarania.util.net;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * The interface that carries the default route, its state and the default gateway, read from the
 * kernel's routing table (/proc/net/route).
 */
public final class NetworkIface {

	/**
	 * @return the fields of the default route's row: interface name and gateway (hex), or null
	 */
	private static String[] defaultRoute() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/net/route"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] fields = line.trim().split("\\s+");
					if (fields.length > 2 && "00000000".equals(fields[1])) {
						return fields;
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// no routing table to read: no default route
		}
		return null;
	}

	public final String getDefaultNetworkIface() {
		String[] route = defaultRoute();
		return route == null ? null : route[0];
	}

	/**
	 * @return true if the interface exists and is up; false for null
	 */
	public final boolean getIfaceState(String iface) {
		if (iface == null) {
			return false;
		}
		try {
			NetworkInterface ni = NetworkInterface.getByName(iface);
			return ni != null && ni.isUp();
		} catch (SocketException e) {
			return false;
		}
	}

	public final Object getDefaultGW() {
		String[] route = defaultRoute();
		if (route == null) {
			return null;
		}
		// The gateway is a little-endian hex IPv4 address.
		long gw = Long.parseLong(route[2], 16);
		byte[] addr = { (byte) gw, (byte) (gw >> 8), (byte) (gw >> 16), (byte) (gw >> 24) };
		try {
			return InetAddress.getByAddress(addr);
		} catch (UnknownHostException e) {
			return null;
		}
	}
}
