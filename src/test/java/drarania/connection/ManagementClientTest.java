/*
 * Puts a ServerSocket in place of the VPN process's management port and plays that side line by
 * line. connectClient starts connect on another thread, accepts its connection, sends the greeting
 * and answers the "state on" command. Each test then reads the commands the client writes and
 * answers as the protocol does, while the state notices the peer sends come back through the
 * client's PayloadListener into payloads. Each test gets a new server socket, and the peer socket
 * is closed after it.
 */
package drarania.connection;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import drarania.Drarania;
import drarania.events.Payload;
import drarania.events.PayloadListener;
import drarania.util.Logger;

/**
 * Drives ManagementClient against a peer that speaks the management protocol as openvpn 2.6 does.
 */
class ManagementClientTest {

	/**
	 * Filled on the client's thread by the listener and polled by the test thread.
	 */
	private final BlockingQueue<String> payloads = new LinkedBlockingQueue<String>();
	private ServerSocket server;
	private Socket peer;
	private BufferedReader fromClient;
	private Writer toClient;

	@BeforeAll
	static void setLogger() throws Exception {
		// ReplyReader logs through Drarania.getLogger(), which only Drarania.main sets.
		Field logger = Drarania.class.getDeclaredField("logger");
		logger.setAccessible(true);
		logger.set(null, Logger.getInstance());
	}

	@BeforeEach
	void listen() throws IOException {
		// Port 0 picks a free port, and the backlog of 1 on loopback is enough for the one client.
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
	}

	@AfterEach
	void close() throws IOException {
		server.close();
		// peer stays null if a test failed before the accept.
		if (peer != null)
			peer.close();
	}

	@Test
	void sessionTurnsStatesIntoPayloadsAndSendsQueuedCommands() throws Exception {
		ManagementClient client = connectClient(null);
		client.start();
		// Once started, the client asks for the current state; the WAIT line in the reply becomes
		// the first payload.
		expect("state", "1700000000,WAIT,,,,,,\r\nEND");
		send(">STATE:1700000001,ASSIGN_IP,,10.8.0.2,,,,");
		send(">STATE:1700000002,CONNECTED,SUCCESS,10.8.0.2,127.0.0.1,1194,127.0.0.1,51234");
		send(">STATE:1700000003,CONNECTED,ERROR,10.8.0.2,127.0.0.1,1194,127.0.0.1,51234");
		send(">STATE:1700000004,RECONNECTING,SIGUSR1,,,,,");
		// The five states arrive in order as lowercase payloads; CONNECTED with ERROR gives
		// "error", not "connected".
		for (String value : new String[] { "wait", "assignip", "connected", "error", "reconnecting" })
			assertEquals(value, payloads.poll(5, SECONDS));

		// A HOLD notice must make the client send hold release.
		send(">HOLD:Waiting for hold release:0");
		expect("hold release", "SUCCESS: hold release succeeded");

		// from this thread, as the tray item does
		client.sendCommand(3);
		// Command 3 goes out as signal SIGUSR1.
		expect("signal SIGUSR1", "SUCCESS: signal SIGUSR1 thrown");

		// shutdown sends SIGTERM, and closing the peer then ends the reading thread, which join
		// must see within 5 seconds.
		client.shutdown();
		expect("signal SIGTERM", "SUCCESS: signal SIGTERM thrown");
		peer.close();
		client.join(5000);
		assertFalse(client.isAlive());
	}

	@Test
	void shutdownOnDeadSocketEndsOpenVpnAndMissingPeerFailsConnect() throws Exception {
		// A child that runs for a minute is passed as the VPN process, so the effect of shutdown
		// on it can be seen.
		Process openvpn = new ProcessBuilder("sleep", "60").start();
		ManagementClient client = connectClient(openvpn);
		client.start();
		// A state reply with no lines before END gives no payload.
		expect("state", "END");
		// Interrupting the client ends its thread before any command can be sent.
		client.interrupt();
		client.join(5000);
		assertFalse(client.isAlive());

		// With the thread gone, shutdown must end the process itself; waitFor returns true only if
		// it exits within 5 seconds.
		client.shutdown();
		assertTrue(openvpn.waitFor(5, SECONDS));

		short port = (short) server.getLocalPort();
		// Closing the server leaves nothing listening on the port, so connect must return false.
		server.close();
		assertFalse(new ManagementClient(null, port).connect());
	}

	private ManagementClient connectClient(Process process) throws Exception {
		ManagementClient client = new ManagementClient(process, (short) server.getLocalPort());
		client.setEventHandler(new PayloadListener() {
			public void onPayload(Payload p) {
				payloads.add(p.getValue());
			}
		});
		// connect blocks until the greeting and the reply below have been exchanged, so it runs on
		// another thread while this one plays the peer.
		CompletableFuture<Boolean> connected = CompletableFuture.supplyAsync(client::connect);
		peer = server.accept();
		// A 5 second read timeout makes a missing command fail the test instead of hanging it.
		peer.setSoTimeout(5000);
		fromClient = new BufferedReader(new InputStreamReader(peer.getInputStream(), "UTF-8"));
		toClient = new OutputStreamWriter(peer.getOutputStream(), "UTF-8");
		send(">INFO:OpenVPN Management Interface Version 5 -- type 'help' for more info");
		expect("state on", "SUCCESS: real-time state notification set to ON");
		assertTrue(connected.get(5, SECONDS));
		return client;
	}

	private void send(String line) throws IOException {
		toClient.write(line + "\r\n");
		toClient.flush();
	}

	private void expect(String command, String reply) throws IOException {
		// Reads one line, checks that it is the expected command, then sends the reply.
		assertEquals(command, fromClient.readLine());
		send(reply);
	}
}
