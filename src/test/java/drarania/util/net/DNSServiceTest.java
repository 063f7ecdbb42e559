/*
 * Tests DNSService, HostConfig and FluxUtil against a small DNS responder on a loopback UDP port
 * written into sys.dnsServer. For each query the responder reads the name, looks it up in ZONE and
 * builds a reply. Names not in ZONE get NXDOMAIN, empty.example gets no answers, and cut.example
 * gets a reply cut short by two bytes. stopResolver closes the socket, which ends the responder
 * thread, and resets the filter domain and online flag that the flux tests change.
 */
package drarania.util.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import drarania.config.ConfigurationManager;
import drarania.connection.config.HostConfig;
import drarania.connection.config.Protocol;

class DNSServiceTest {
	/**
	 * name -> A records; "empty.example" answers with no record, "cut.example" with two whose
	 * reply ends inside the last address, other names get NXDOMAIN
	 */
	private static final Map<String, List<String>> ZONE = Map.of(
			"vpn.example", List.of("127.0.0.1"),
			"multi.example", List.of("198.51.100.7", "198.51.100.8", "198.51.100.9"),
			"flux.example", List.of("127.0.0.5"),
			"empty.example", List.of(),
			"cut.example", List.of("198.51.100.7", "198.51.100.8"));

	private final ConfigurationManager config = ConfigurationManager.getInstance();
	private DatagramSocket dns;

	@BeforeEach
	void startResolver() throws Exception {
		// Port 0 picks a free loopback port, which is then written into sys.dnsServer for the code
		// under test.
		dns = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		config.setProperty("sys.dnsServer", "127.0.0.1:" + dns.getLocalPort());
		Thread t = new Thread(() -> {
			try {
				// receive throws once stopResolver closes the socket, which leaves the loop and
				// ends the thread.
				while (true) {
					// 512 bytes is the classic limit for a DNS message over UDP, enough for these
					// queries.
					DatagramPacket p = new DatagramPacket(new byte[512], 512);
					dns.receive(p);
					byte[] reply = answer(Arrays.copyOf(p.getData(), p.getLength()));
					dns.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
				}
			} catch (Exception closed) {
			}
		});
		// Daemon, so a thread still blocked in receive never keeps the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	@AfterEach
	void stopResolver() {
		dns.close();
		config.setFilterSetting(null);
		config.setOnline(true);
	}

	/** A reply as a resolver gives it: same ID, the question echoed, answers named by 0xC00C. */
	private static byte[] answer(byte[] query) {
		StringBuilder name = new StringBuilder();
		// The question name starts right after the 12-byte DNS header.
		int pos = 12;
		// Each label is a length byte followed by that many characters. For vpn.example: 3 at
		// offset 12 moves pos to 16, then 7 moves it to 24, where the 0 terminator stops the loop.
		for (; query[pos] != 0; pos += query[pos] + 1) {
			name.append(name.length() > 0 ? "." : "").append(new String(query, pos + 1, query[pos]));
		}
		List<String> ips = ZONE.get(name.toString());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies the two-byte query ID so the client can match the reply.
		out.write(query, 0, 2);
		// 0x81 sets QR and RD. 0x80 sets RA with RCODE 0, and 0x83 sets RCODE 3 (NXDOMAIN). Then
		// QDCOUNT is 1, ANCOUNT is the number of addresses (low byte only) and both remaining
		// counts are 0.
		out.writeBytes(new byte[] { (byte) 0x81, (byte) (ips == null ? 0x83 : 0x80), 0, 1, 0,
				(byte) (ips == null ? 0 : ips.size()), 0, 0, 0, 0 });
		// Echoes the question: the name through its 0 byte plus QTYPE and QCLASS. For vpn.example
		// that is 24 + 5 - 12 = 17 bytes.
		out.write(query, 12, pos + 5 - 12);
		for (String ip : ips == null ? List.<String> of() : ips) {
			// Each answer points to the name at offset 12 (0xC00C), has type A and class IN, a TTL
			// of 60 and a 4-byte address.
			out.writeBytes(new byte[] { (byte) 0xc0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4 });
			for (String b : ip.split("\\.")) {
				// write(int) keeps the low 8 bits, so octets above 127, such as 198, go out as one
				// byte.
				out.write(Integer.parseInt(b));
			}
		}
		byte[] reply = out.toByteArray();
		// Dropping 2 bytes leaves only half of the last address, so the reply is malformed.
		return name.toString().equals("cut.example") ? Arrays.copyOf(reply, reply.length - 2) : reply;
	}

	@Test
	void hostEntryResolvesThroughTheResolverIntoAConnectionBlock() throws Exception {
		// Accepts one connection and closes it, so validate finds a reachable TCP server at the
		// resolved address.
		try (ServerSocket vpn = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			Thread t = new Thread(() -> {
				try (Socket s = vpn.accept()) {
				} catch (Exception closed) {
				}
			});
			t.setDaemon(true);
			t.start();
			HostConfig host = new HostConfig("vpn.example", vpn.getLocalPort(), Protocol.TCP);

			assertTrue(host.validate());
			// The block must carry the resolved address, not the name.
			assertTrue(host.toString().contains("remote 127.0.0.1 " + vpn.getLocalPort() + " tcp\n"));
		}
	}

	@Test
	void nxdomainEmptyAndCutAnswersAreUnknownHosts() {
		// nope.example is not in ZONE, so the responder answers NXDOMAIN.
		assertThrows(UnknownHostException.class, () -> new DNSService().resolveAll("nope.example", 2000, 5));
		assertThrows(UnknownHostException.class, () -> new DNSService().resolveAll("empty.example", 2000, 5));
		assertThrows(UnknownHostException.class, () -> new DNSService().resolveAll("cut.example", 2000, 5));
	}

	@Test
	void silentResolverTimesOutAsUnknownHost() throws Exception {
		try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			config.setProperty("sys.dnsServer", "127.0.0.1:" + silent.getLocalPort());

			// The silent socket never replies. With a timeout of 300 the call must throw within 2
			// seconds.
			assertTimeoutPreemptively(Duration.ofSeconds(2), () -> assertThrows(UnknownHostException.class,
					() -> new DNSService().resolveAll("vpn.example", 300, 5)));
		}
	}

	@Test
	void maxLimitsTheSetAndAddressesAboveSignedRangeStayPositive() throws Exception {
		// A limit of 2 keeps two of the three addresses. 198 exceeds the signed byte range, so a
		// negative conversion would show here.
		assertEquals(Set.of("198.51.100.7", "198.51.100.8"), new DNSService().resolveAll("multi.example", 2000, 2));
	}

	@Test
	void fluxNeedsADomainAndBeingOnline() {
		// No filter domain is set yet, so there is no flux config.
		assertNull(new FluxUtil(true).getFluxConfig("20130408"));
		config.setFilterSetting("flux.example");
		// A domain alone is not enough: while offline the result stays null.
		config.setOnline(false);
		assertNull(new FluxUtil(true).getFluxConfig("20130408"));
	}

	@Test
	void fluxDomainGivesItsAddressesOnPort443() {
		config.setFilterSetting("flux.example");

		ServerAddress flux = new FluxUtil(true).getFluxConfig("20130408");

		// The flux config holds the addresses resolved for the domain and the single port 443.
		assertEquals(Set.of("127.0.0.5"), flux.getAttributes());
		assertEquals(List.of(443), flux.getPorts());
	}
}
