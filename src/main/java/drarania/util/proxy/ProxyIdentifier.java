package drarania.util.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;

/**
 * Results are kept in static fields, so each call replaces what the getters return for every
 * caller.
 */
public class ProxyIdentifier {
	private static String proxyHost;
	private static int proxyPort;
	private static Proxy proxy;
	private static Proxy.Type proxyType;

	/**
	 * Detect if a URI needs a proxy to access it or not
	 * 
	 * @param site
	 *            the site's URI you want to visit.
	 * 
	 * @exception URISyntaxException
	 */
	public static boolean detectProxy(String site) throws URISyntaxException {
		boolean needProxy = false;

		// temporarily enable system proxies; the old setting is restored below
		String oldProxySetting = System.getProperty("java.net.useSystemProxies");
		// An invalid site throws here, before the setting is changed.
		URI uri = new URI(site);
		// The caller's value, including its absence, is put back before returning.
		System.setProperty("java.net.useSystemProxies", "true");

		List proxyList = null;
		ProxySelector selector = ProxySelector.getDefault();
		if (selector != null) {
			proxyList = selector.select(uri);
		}

		// only the first proxy in the list is used
		if (proxyList != null && !proxyList.isEmpty()) {
			for (Iterator iter = proxyList.iterator(); iter.hasNext();) {
				proxy = ((Proxy) iter.next());
				break;
			}
		} else {
			// When detection finds no proxy, the previous host, port and type are left unchanged.
			proxy = null;
		}

		// Proxy.NO_PROXY means a direct connection, so it counts as no proxy.
		if (proxy != null && proxy != Proxy.NO_PROXY) {
			InetSocketAddress addr = ((InetSocketAddress) proxy.address());
			if (addr != null) {
				// getHostName may perform a reverse lookup when the address was given as an IP.
				proxyHost = addr.getHostName();
				proxyPort = addr.getPort();
				proxyType = proxy.type();

				needProxy = true;
			}
		}

		// Set the system variable with the previous setting.
		if (oldProxySetting != null) {
			System.setProperty("java.net.useSystemProxies", oldProxySetting);
		} else {
			System.clearProperty("java.net.useSystemProxies");
		}

		return needProxy;
	}

	public static String getProxyHost() {
		return proxyHost;
	}

	public static int getProxyPort() {
		return proxyPort;
	}

	public static void main(String[] args) throws URISyntaxException {
		final String[] TEST_SITES = { "http://www.google.com",
				"http://www.baidu.com", "http://www.apple.com",
				"http://www.update.microsoft.com" };

		for (int i = 0; i < TEST_SITES.length; i++) {
			System.out.println("trying " + TEST_SITES[i]);

			if (ProxyIdentifier.detectProxy(TEST_SITES[i])) {
				System.out.println(proxyHost + ":" + proxyPort);
				System.out.println(proxyType);
			} else {
				System.out
						.println(TEST_SITES[i] + " either blocked or no proxy");
			}
		}
	}
}
