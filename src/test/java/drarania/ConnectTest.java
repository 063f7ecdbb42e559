/*
 * Runs the stubs/vpn-server start and stop scripts with the environment in STANDIN, writes a
 * config, and launches the client in this JVM. It then drives connect and disconnect through the
 * main controller on the UI thread and watches the tray state, the connection object, the OpenVPN
 * process and the log files.
 */
package drarania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import drarania.util.Environment;

/**
 * Connects and disconnects through the main window with a real openvpn, against the VPN
 * stand-in (stubs/vpn-server), which needs root and a tun device.
 */
class ConnectTest {

	/**
	 * Each KEY=VALUE entry becomes an environment variable of both scripts, so start.sh and
	 * stop.sh see the same directory and port.
	 */
	private static final String[] STANDIN = { "VPN_STUB_DIR=target/vpn-standin", "VPN_PORT=11940" };

	private static void standin(String script) throws Exception {
		ProcessBuilder pb = new ProcessBuilder("stubs/vpn-server/" + script).inheritIO();
		for (String s : STANDIN)
			pb.environment().put(s.split("=")[0], s.split("=")[1]);
		// The script must exit with 0 or the whole class fails.
		assertEquals(0, pb.start().waitFor());
	}

	@BeforeAll
	static void startStandInAndClient() throws Exception {
		// assumeTrue skips the tests rather than failing them when there is no tun device or the
		// user is not root.
		assumeTrue(new File("/dev/net/tun").exists() && "root".equals(System.getProperty("user.name")));
		new File(Environment.getDataPath(), "drarania.conf").delete();
		standin("start.sh");
		// The FileWriter appends, so any lines already in drarania.conf after start.sh are kept.
		try (FileWriter w = new FileWriter(new File(Environment.getDataPath(), "drarania.conf"), true)) {
			w.write("sys.auto.connect=false\nsys.analytics.url=http://127.0.0.1:9/\n");
		}
		TestClient.launch("--no-updates", "--dont-open-startpage");
	}

	@AfterAll
	static void stopStandIn() throws Exception {
		standin("stop.sh");
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		// Polls every 200 ms and fails with "timed out" after 60 s.
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(200);
		}
	}

	private static String log() {
		StringBuilder sb = new StringBuilder();
		// Concatenates every drarania-*.log in the data directory, so the text is found in
		// whichever log file holds it.
		for (File f : new File(Environment.getDataPath()).listFiles((d, n) -> n.startsWith("drarania-") && n.endsWith(".log"))) {
			try {
				sb.append(Files.readString(f.toPath()));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return sb.toString();
	}

	@Test
	void enableConnectsAndDisableStopsOpenVpn() throws Exception {
		// syncExec runs the press on the UI thread and waits for it to return.
		Drarania.display.syncExec(() -> Drarania.getMainController().onConnectPressed());
		waitFor(() -> Drarania.getTrayController().state == ConnectionState.ENABLED);
		assertTrue(Drarania.getConnection().isAlive());
		// The Process is kept here because getProcess returns null once the connection is down.
		Process openvpn = Drarania.getConnection().getProcess();
		// once up, OpenVPN's output is still read: the statistics it prints on SIGUSR2 reach the log
		new ProcessBuilder("kill", "-USR2", String.valueOf(openvpn.pid())).start().waitFor();
		waitFor(() -> log().contains("OpenVPN STATISTICS"));

		Drarania.display.syncExec(() -> Drarania.getMainController().abortConnection());
		waitFor(() -> Drarania.getTrayController().state == ConnectionState.DISABLED);
		// After abort, the connection reports disconnected and has no process left, and the
		// OpenVPN process itself has ended.
		assertTrue(Drarania.getConnection().isDisconnected());
		assertNull(Drarania.getConnection().getProcess());
		assertTrue(!openvpn.isAlive());
	}
}
