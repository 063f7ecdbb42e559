/*
 * Tests how ConnectionManager reacts when its OpenVPN process exits, or when the management
 * interface reports "reconnecting" or "error". Each test writes state straight into the shared
 * manager: a real process in the private process field (set by reflection), and a state on the
 * state machine. It then calls the handler and reads the events and popups that TestClient
 * records. All tests share the manager singleton, TestClient's event queue and the main
 * controller's aborting flag. So each test clears the queue, and where it matters the flag, before
 * acting, and state can leak from one test to the next.
 */
package drarania.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import drarania.Drarania;
import drarania.TestClient;
import drarania.events.Payload;
import drarania.util.ClientIDManager;
import drarania.util.Environment;

/**
 * What the client does when OpenVPN goes away or reports trouble. A short-lived process stands in
 * for OpenVPN. The first test looks at the tray, before the later ones leave error boxes open.
 */
@TestMethodOrder(OrderAnnotation.class)
class RecoveryTest {

	/**
	 * The single manager instance. Every test changes its state, process and counters, and nothing
	 * resets them between tests.
	 */
	private final ConnectionManager cm = ConnectionManager.getInstance();

	/**
	 * Runs once before any test; the event queue and popup that the tests read come from
	 * TestClient.
	 */
	@BeforeAll
	static void start() throws Exception {
		TestClient.start();
	}

	private void setProcess(Process p) throws Exception {
		set("process", p);
	}

	/**
	 * Reflection reaches private fields of ConnectionManager. A misspelt name fails with
	 * NoSuchFieldException rather than being silently ignored.
	 */
	private void set(String field, Object value) throws Exception {
		Field f = ConnectionManager.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(cm, value);
	}

	/**
	 * Starts `true` and waits for it, so the returned Process has already ended (exit code 0).
	 * Each call gives a distinct Process object, which the second test relies on to tell the
	 * current process from a replaced one.
	 */
	private static Process exited() throws Exception {
		Process p = new ProcessBuilder("true").start();
		p.waitFor();
		return p;
	}

	/** Waits for a new connect and for it to end. */
	private static void awaitConnect() throws InterruptedException {
		TestClient.awaitEvent("START-CONNECT");
		// Waiting until TestClient reports quiet lets the reconnect run out before the caller
		// moves on or the next test clears the queue.
		TestClient.awaitQuiet();
	}

	@Test
	@Order(1)
	void openVpnDyingWhileConnectedIsReportedAndAReconnectStarts() throws Exception {
		// A 60-second sleep is a live process that only the kill below ends.
		Process openvpn = new ProcessBuilder("sleep", "60").start();
		setProcess(openvpn);
		cm.stateMachine.setState(ConnectionState.ALIVE);
		TestClient.events.clear();
		// The watcher is started before the kill, so it is already waiting on the process when it
		// dies.
		new Thread(new ProcessWatcher(openvpn, cm)).start();
		// On Linux destroyForcibly sends SIGKILL (signal 9), and the exit code is 128 + 9 = 137,
		// the value asserted below.
		openvpn.destroyForcibly();

		Map<String, String> recover = TestClient.awaitEvent("OPENVPN-WILL-RECOVER");
		assertEquals("137", recover.get("ovpnExitCode"));
		assertEquals(new ClientIDManager().getClientId().toString(), recover.get("id"));
		// The line is written once the send has returned.
		TestClient.await("the event log", () -> {
			try {
				return Files.readString(new File(Environment.getDataPath(), "events.log").toPath())
						.contains("{name : \"OPENVPN-WILL-RECOVER\"");
			} catch (IOException e) {
				return false;
			}
		});
		TestClient.await("the popup", () -> "Connection Recovering".equals(TestClient.lastPopup()));
		// After the unexpected exit the manager drops its process reference and marks the
		// controller as aborting while the reconnect starts.
		assertNull(cm.getProcess());
		assertTrue(Drarania.getMainController().isAborting());
		awaitConnect();
	}

	@Test
	void exitsOfAReplacedProcessAreIgnoredAndWhileConnectingOnlyAnUnexpectedOneIsReported() throws Exception {
		Process current = exited();
		setProcess(current);
		TestClient.clearAborting();
		cm.stateMachine.setState(ConnectionState.IN_PROGRESS);
		TestClient.events.clear();
		// The exit is reported for a different Process object than the stored one, so it must be
		// ignored and the state stays IN_PROGRESS.
		cm.onProcessExited(exited(), 1);
		assertTrue(cm.isInProgress());

		// Now the stored process exits while connecting and nothing is aborting, which ends in
		// ERROR with the generic error text.
		cm.onProcessExited(current, 1);
		assertTrue(cm.stateMachine.isIn(ConnectionState.ERROR));
		assertEquals("Unexpected connection error", TestClient.awaitEvent("CONNECTION-ERROR").get("errorText"));

		// the OpenVPN a recovery replaces: no error
		setProcess(current);
		cm.stateMachine.setState(ConnectionState.IN_PROGRESS);
		// With aborting set, the same exit is the expected end of a replaced OpenVPN. The state
		// goes to DISCONNECTED and no error is raised.
		Drarania.getMainController().setAborting();
		cm.onProcessExited(current, 1);
		assertTrue(cm.stateMachine.isIn(ConnectionState.DISCONNECTED));
	}

	@Test
	void disconnectEndsAnOpenVpnThatStaysAfterTheManagementShutdown() throws Exception {
		Process openvpn = new ProcessBuilder("sleep", "60").start();
		setProcess(openvpn);
		// Port 0 lets the system pick a free loopback port, and a backlog of 1 is enough for the
		// single management connection.
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ManagementClient management = new ManagementClient(openvpn, (short) listener.getLocalPort());
			// connect runs on a pool thread because it blocks until the peer below accepts and
			// sends its greeting.
			CompletableFuture<Boolean> connected = CompletableFuture.supplyAsync(management::connect);
			// a management peer that greets, turns the state on and ignores everything after
			try (Socket peer = listener.accept()) {
				// The banner and the reply to the state-on request; after these two lines the peer
				// never writes again.
				peer.getOutputStream().write((">INFO:OpenVPN Management Interface Version 5\r\n"
						+ "SUCCESS: real-time state notification set to ON\r\n").getBytes(StandardCharsets.UTF_8));
				assertTrue(connected.get(5, TimeUnit.SECONDS));
				management.start();
				set("managementClient", management);
				// shutdownProcess must return within 20 seconds even though the management peer
				// never answers, and the sleep must then end within 5 more.
				assertTimeoutPreemptively(Duration.ofSeconds(20), cm::shutdownProcess);
				assertTrue(openvpn.waitFor(5, TimeUnit.SECONDS));
			}
		} finally {
			set("managementClient", null);
		}
	}

	@Test
	void reconnectingStartsANewConnectionOnlyFromALiveOne() throws Exception {
		// A fresh handler bound to the shared manager, so its payloads act on the same state the
		// test sets.
		ConnectionEventHandler management = new ConnectionEventHandler(cm);
		TestClient.clearAborting();
		cm.stateMachine.setState(ConnectionState.ALIVE);
		TestClient.events.clear();
		// From ALIVE, "reconnecting" moves the manager to in-progress, sets aborting and starts a
		// new connect.
		management.onPayload(new Payload("reconnecting"));
		assertTrue(cm.isInProgress());
		assertTrue(Drarania.getMainController().isAborting());
		awaitConnect();

		// the new OpenVPN reconnecting while it connects is left to itself
		TestClient.events.clear();
		// A second "reconnecting" while connecting must produce no event within 2 seconds and
		// leave the state in progress.
		management.onPayload(new Payload("reconnecting"));
		assertNull(TestClient.events.poll(2, TimeUnit.SECONDS));
		assertTrue(cm.isInProgress());
	}

	@Test
	void connectedWithErrorRetriesTwiceThenReports() throws Exception {
		ConnectionEventHandler management = new ConnectionEventHandler(cm);
		TestClient.clearAborting();
		// Reset by hand because earlier tests can leave a count behind.
		cm.retryCount = 0;
		cm.stateMachine.setState(ConnectionState.ALIVE);
		TestClient.events.clear();
		// With the count at 0, an error from a live connection reconnects and bumps the count to
		// 1.
		management.onPayload(new Payload("error"));
		awaitConnect();
		assertEquals(1, cm.retryCount);

		// Preset to 2, the limit is reached. The next error reports CONNECTION-ERROR instead of
		// retrying and puts the count back to 0.
		cm.retryCount = 2;
		management.onPayload(new Payload("error"));
		Map<String, String> error = TestClient.awaitEvent("CONNECTION-ERROR");
		assertTrue(error.get("errorText").startsWith("Connection Error."), error.get("errorText"));
		TestClient.await("the count to start over", () -> cm.retryCount == 0);
		// Checks only the events already queued at this point: no connect was started for this
		// error.
		assertFalse(TestClient.events.stream().anyMatch(e -> "START-CONNECT".equals(e.get("name"))));
	}
}
