package drarania;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import com.sun.net.httpserver.HttpServer;

import drarania.util.Environment;

/**
 * Starts the client as its main does, on a thread of its own that becomes the UI thread, with its
 * analytics and IP-check URLs pointed at servers in this JVM that record what they get, and a
 * server list whose one TCP server answers the preflight probe. There is no OpenVPN config, so a
 * connect ends, without a dialog, before OpenVPN would start.
 */
public final class TestClient {

	/** Forms posted to the analytics URL, in arrival order. */
	public static final BlockingQueue<Map<String, String>> events = new LinkedBlockingQueue<Map<String, String>>();
	/** Query strings of the IP checks. */
	public static final BlockingQueue<String> ipChecks = new LinkedBlockingQueue<String>();
	/** What the IP check answers (text/html with a charset); null answers 503. */
	public static volatile String ipAnswer = "127.0.0.1";

	private TestClient() {
	}

	/** Writes drarania.conf with the given lines added and starts the client. */
	public static void start(String... settings) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/analytics/", exchange -> {
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			events.add(form);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		http.createContext("/ip", exchange -> {
			ipChecks.add(String.valueOf(exchange.getRequestURI().getQuery()));
			String answer = ipAnswer;
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			if (answer == null) {
				exchange.sendResponseHeaders(503, -1);
			} else {
				byte[] body = answer.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		http.start();
		String base = "http://127.0.0.1:" + http.getAddress().getPort();

		// The VPN server's TCP port as the preflight probe sees it: a connection is taken and closed.
		ServerSocket vpn = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accepter = new Thread(() -> {
			while (true) {
				try {
					vpn.accept().close();
				} catch (IOException e) {
					return;
				}
			}
		}, "vpn-server");
		accepter.setDaemon(true);
		accepter.start();

		File data = new File(Environment.getDataPath());
		data.mkdirs();
		try (FileWriter w = new FileWriter(new File(data, "servers.conf.spf"))) {
			w.write("127.0.0.1 " + vpn.getLocalPort() + " tcp\n");
		}
		try (FileWriter w = new FileWriter(new File(data, "drarania.conf"))) {
			w.write("sys.auto.connect=false\nsys.analytics.url=" + base + "/analytics/\nsys.ipUrl=" + base + "/ip\n");
			for (String s : settings)
				w.write(s + "\n");
		}
		launch("--no-updates", "--dont-open-startpage");
	}

	/** Starts the client as main does, on a thread that becomes the UI thread, and waits for it. */
	public static void launch(String... args) throws Exception {
		System.setProperty("java.io.tmpdir", Files.createTempDirectory("lock").toString());
		Thread ui = new Thread(() -> Drarania.main(args), "ui");
		ui.setDaemon(true);
		ui.start();
		// The command shell is the last part main starts.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try (Socket s = new Socket("127.0.0.1", 7600)) {
				break;
			} catch (IOException e) {
				assertTrue(System.currentTimeMillis() < end, "client did not start");
				Thread.sleep(200);
			}
		}
	}

	public static <T> T onUi(Supplier<T> s) {
		AtomicReference<T> r = new AtomicReference<T>();
		Drarania.display.syncExec(() -> r.set(s.get()));
		return r.get();
	}

	/** Waits up to 20 s for the condition. */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** Waits until no connect, disconnect or preflight thread runs any more. */
	public static void awaitQuiet() throws InterruptedException {
		await("connect threads to end", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(
				t -> t.isAlive() && (t.getName().equals("conn") || t.getName().equals("ConnectButtonPressed")
						|| t.getName().equals("AbortConnection"))));
	}

	/** Takes events off the queue until one with this name arrives (20 s at most). */
	public static Map<String, String> awaitEvent(String name) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			Map<String, String> e = events.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			assertTrue(e != null, "no " + name + " event sent");
			if (name.equals(e.get("name")))
				return e;
		}
	}

	/** The tray state the UI shows. */
	public static ConnectionState trayState() {
		return onUi(() -> Drarania.getTrayController().state);
	}

	/** The title of the last tray popup. */
	public static String lastPopup() {
		return onUi(() -> Drarania.getTrayItem().getToolTip() == null ? null : Drarania.getTrayItem().getToolTip().getText());
	}

	/** Ends a recovery that a test started and left behind. */
	public static void clearAborting() {
		Drarania.getMainController().aborting = false;
	}
}
