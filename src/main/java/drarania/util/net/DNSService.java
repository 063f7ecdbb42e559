/*
 * Builds the query with DnsMessage, sends it over a connected UDP socket, and reads one reply into
 * a 512-byte buffer. The reply's A answers become dotted-quad strings. An unparsable reply, an I/O
 * error, a timeout, or a reply with no A record all surface as UnknownHostException for the host.
 */
package drarania.util.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.LinkedHashSet;
import java.util.Set;

import drarania.config.ConfigurationManager;
import drarania.util.Logger;

/**
 * Resolves A records with one UDP query to the resolver in sys.dnsServer ("host" or
 * "host:port", port 53 by default).
 */
public final class DNSService {
	private static final Logger logger = Logger.getInstance();

	public DNSService() {
	}

	/**
	 * @return up to max addresses of host as dotted-quad Strings
	 * @throws UnknownHostException
	 *             when no address comes back within timeoutMs
	 */
	public final Set resolveAll(String host, int timeoutMs, int max) throws UnknownHostException {
		String server = ConfigurationManager.getInstance().getDnsServer();
		int port = 53;
		int colon = server.indexOf(':');
		if (colon >= 0) {
			port = Integer.parseInt(server.substring(colon + 1));
			server = server.substring(0, colon);
		}

		DnsMessage reply = new DnsMessage();
		DatagramSocket socket = null;
		try {
			ByteArrayOutputStream query = new ByteArrayOutputStream();
			new DnsMessage(DnsRecord.TYPE_A, DnsRecord.CLASS_INTERNET, host).writeTo(query);
			socket = new DatagramSocket();
			// timeoutMs bounds the receive. A SocketTimeoutException is an IOException, so it ends
			// as UnknownHostException.
			socket.setSoTimeout(timeoutMs);
			socket.connect(new InetSocketAddress(server, port));
			socket.send(new DatagramPacket(query.toByteArray(), query.size()));
			// 512 bytes is the classic limit for a DNS message over UDP; a longer datagram is cut
			// to the buffer.
			byte[] buf = new byte[512];
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			socket.receive(packet);
			if (!reply.parse(buf, packet.getLength())) {
				throw new UnknownHostException(host);
			}
		} catch (UnknownHostException e) {
			throw e;
		} catch (IOException e) {
			logger.logLine("DNS query for " + host + " to " + server + ":" + port + " failed: " + e);
			throw new UnknownHostException(host);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}

		// LinkedHashSet keeps answer order and drops repeated addresses. The loop stops once max
		// addresses are collected, so a max of 0 always ends in the exception below.
		Set addresses = new LinkedHashSet();
		for (int i = 0; i < reply.answers.length && addresses.size() < max; i++) {
			if (reply.answers[i].type == DnsRecord.TYPE_A) {
				long ip = reply.answers[i].value & 0xffffffffL;
				addresses.add((ip >> 24) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 8) & 0xff) + "."
						+ (ip & 0xff));
			}
		}
		if (addresses.isEmpty()) {
			throw new UnknownHostException(host);
		}
		return addresses;
	}
}
