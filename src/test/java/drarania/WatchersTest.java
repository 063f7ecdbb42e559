/*
 * Runs the client once in this JVM after a child JVM has crashed, then checks the background jobs
 * in a fixed order, because each test leaves the shared window and ConnectionManager in the state
 * the next one starts from. crashThenStart runs CrashingMain in its own process and keeps its exit
 * code and the dump it wrote, and only then starts the client, so that start can report the dump.
 * connected() plays the CONNECTED report. TestClient answers the IP checks from ipAnswer, so
 * setting that field steers the watcher between good, unreadable and failed answers.
 */
package drarania;

import static drarania.TestClient.await;
import static drarania.TestClient.awaitEvent;
import static drarania.TestClient.onUi;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import drarania.connection.ConnectionManager;
import drarania.util.ClientIDManager;
import drarania.util.Environment;
import drarania.util.NetworkMonitor;

/**
 * The jobs that run by themselves around a connection: the crash report at start, the IP watcher
 * and the loss handler, the network monitor, and the event log. OpenVPN's CONNECTED is played by
 * ConnectionManager.onConnected.
 */
@TestMethodOrder(OrderAnnotation.class)
class WatchersTest {

	/**
	 * Exit code of the crashing child JVM, set once in crashThenStart and checked by the first
	 * test.
	 */
	private static int crashExit;
	/**
	 * The dump's text as the crash left it, read before the client starts so the start's report
	 * can be compared with it.
	 */
	private static String dump;
	private static final File dumpFile = new File(Environment.getDataPath(), "diagnostic.dump");

	/**
	 * Taken when JUnit builds each test instance, which happens after the static crashThenStart
	 * has started the client.
	 */
	private final MainWindow window = Drarania.getMainController();
	private final ConnectionManager cm = ConnectionManager.getInstance();

	@BeforeAll
	static void crashThenStart() throws Exception {
		// The crashing child writes its dump under the data path, so the directory has to exist
		// before it runs.
		new File(Environment.getDataPath()).mkdirs();
		// Uses the same java binary and classpath as this JVM, and inheritIO sends the child's
		// output to the test log.
		Process crash = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), CrashingMain.class.getName()).inheritIO().start();
		// waitFor with a timeout returns false if the child still runs after 60 seconds, so a hung
		// crash fails here instead of blocking the suite.
		assertTrue(crash.waitFor(60, TimeUnit.SECONDS));
		crashExit = crash.exitValue();
		dump = Files.readString(dumpFile.toPath());
		// Started only after the dump has been read, so the first test compares the start's report
		// with exactly what the crash wrote.
		TestClient.start("sys.handleLimitedConnection=true", "sys.fakedIpDelay=1");
	}

	/** OpenVPN reports CONNECTED to the status listener a connect installs. */
	private void connected() {
		// A new listener on the window for each call, as a connect would install, so onConnected
		// reaches the window's watchers.
		cm.setStatusListener(new ConnectionStateListener(window));
		cm.onConnected();
	}

	@Test
	@Order(1)
	void theCrashItemLeavesADumpThatTheNextStartReports() throws Exception {
		assertEquals(2, crashExit);
		assertTrue(dump.contains("NullPointerException") && dump.contains("CrashTestListener"), dump);
		// The CRASH-JAVA-EXCEPTION event sent at start must carry the whole dump as its stacktrace
		// field, and trim hides any difference in surrounding whitespace.
		assertEquals(dump.trim(), awaitEvent("CRASH-JAVA-EXCEPTION").get("stacktrace").trim());
	}

	@Test
	@Order(2)
	void theIpWatcherKeepsEnabledSetsLimitedCountsAndRestores() throws Exception {
		// Marked aborting first so the test can see a successful connect clear it.
		window.setAborting();
		TestClient.ipChecks.clear();
		connected();
		assertEquals("ENABLED", awaitEvent("ENABLED").get("name"));
		// The watcher's request carries the client id as id=<id>; the 20 second poll leaves time
		// for its first check.
		assertEquals("id=" + new ClientIDManager().getClientId(), TestClient.ipChecks.poll(20, TimeUnit.SECONDS));
		await("ENABLED", () -> TestClient.trayState() == ConnectionState.ENABLED);
		// the connection is up: the recovery that set aborting is over
		await("aborting to end", () -> !window.isAborting());

		// An answer that is not an address fails the check: one failure is expected to show
		// LIMITED, set noConnectionCounter to 1 and timeoutMillis to 5000.
		TestClient.ipAnswer = "<html>no address</html>";
		await("LIMITED", () -> TestClient.trayState() == ConnectionState.LIMITED);
		assertEquals(1, window.noConnectionCounter);
		assertEquals(5000, window.timeoutMillis);

		// A readable address again must bring back ENABLED and reset the counter to 0.
		TestClient.ipAnswer = "127.0.0.1";
		await("ENABLED again", () -> TestClient.trayState() == ConnectionState.ENABLED && window.noConnectionCounter == 0);
	}

	@Test
	@Order(3)
	void sixFailedChecksMakeTheLossHandlerReconnect() throws Exception {
		// A null answer fails the checks; waiting for the first failure makes sure the watcher is
		// counting before the counter is forced.
		TestClient.ipAnswer = null;
		await("a failed check", () -> window.noConnectionCounter > 0);
		// Forced to 5 so the next failed check is the sixth, the count at which the loss handler
		// reconnects.
		window.noConnectionCounter = 5;
		TestClient.events.clear();
		// Nothing in 500 ms, so the START-CONNECT awaited next cannot be an event queued before
		// the counter was forced.
		assertNull(TestClient.events.poll(500, TimeUnit.MILLISECONDS));
		awaitEvent("START-CONNECT");
		// The reconnect sets aborting and takes the watcher out of the thread pool.
		assertTrue(window.isAborting());
		assertNull(Drarania.getThreadPool().get("watcher"));
		// A good answer again, so the connect that follows is not failed by the watcher.
		TestClient.ipAnswer = "127.0.0.1";
		TestClient.awaitQuiet();
	}

	@Test
	@Order(4)
	void networkDownAbortsAndMarksARestoreConnectWaitsAndUpRestores() throws Exception {
		// currentIface is a private static field, so it is set by reflection with a null target to
		// control which interface the monitor sees.
		Field iface = NetworkMonitor.class.getDeclaredField("currentIface");
		iface.setAccessible(true);
		connected();
		// A name no interface has plays the network going down; the monitor must disconnect and
		// mark a restore.
		iface.set(null, "no-such-iface");
		await("the abort", () -> cm.isDisconnected() && cm.isRestoring());
		await("the popup", () -> "Drarania Reconnecting".equals(TestClient.lastPopup()));

		// A connect started while the network is still down must wait for it rather than connect.
		window.startConnectThread();
		await("WAITING_FOR_NETWORK", () -> TestClient.trayState() == ConnectionState.WAITING_FOR_NETWORK);
		TestClient.events.clear();
		// Null plays the network coming back, and the restore must then start a connect with
		// resolv retry 10.
		iface.set(null, null);
		awaitEvent("START-CONNECT");
		assertEquals(10, Drarania.getConfig().getResolvRetry());
		assertTrue(window.isAborting());
		TestClient.awaitQuiet();
	}

	@Test
	@Order(5)
	void clicksAreLoggedAndTheClientGoesOnWithoutAnAnalyticsServer() throws Exception {
		// Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
		// so analytics posts to it fail.
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		Drarania.getConfig().setProperty("sys.analytics.url", "http://127.0.0.1:" + closed + "/");
		connected();
		// Widgets may only be touched on the UI thread, so the click on tray item 0, which
		// disconnects here, runs through onUi.
		onUi(() -> {
			Drarania.trayMenu.getItem(0).notifyListeners(SWT.Selection, null);
			return null;
		});
		await("the disconnect", () -> cm.isDisconnected());
		// The click must still reach events.log although the analytics server could not be
		// reached.
		assertTrue(Files.readString(new File(Environment.getDataPath(), "events.log").toPath())
				.contains("{name : \"DISABLE-CLICKED\""));
	}
}
