/*
 * Checks HttpAnalyticsSink against a loopback HttpServer that parses each POSTed form body into a
 * map, adds the request method and User-Agent, and queues it in received. holdReply, release and
 * status let a test delay or fail the server's reply. Blocking and non-blocking sends are told
 * apart by whether the form is already queued when the call returns, and the failure cases check
 * that errors and a silent peer end in IOException within a bounded time.
 */
package drarania.analytics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import drarania.util.bootstrap.CustomEvent;
import drarania.util.bootstrap.Event;

class HttpAnalyticsSinkTest {

	private HttpServer server;
	/**
	 * Filled on the server's handler thread and read on the test thread; the blocking queue
	 * carries the hand-off between them.
	 */
	private final BlockingQueue<Map<String, String>> received = new LinkedBlockingQueue<>();
	/**
	 * While holdReply is set, the handler waits on this latch for up to 10 seconds before
	 * replying.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private volatile boolean holdReply;
	/**
	 * Volatile because the handler thread reads what the test thread set.
	 */
	private volatile int status = 200;

	@BeforeEach
	void startServer() throws IOException {
		// Port 0 lets the system choose a free port, and the loopback address keeps the server
		// local.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> form = new HashMap<>();
			for (String pair : body.split("&")) {
				// The limit of 2 splits only at the first '=', and pairs are split before
				// decoding, so encoded '&' and '=' inside a value stay in it.
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			form.put("method", exchange.getRequestMethod());
			form.put("agent", exchange.getRequestHeaders().getFirst("User-Agent"));
			received.add(form);
			try {
				if (holdReply)
					release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// A length of -1 tells HttpServer the response has no body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
	}

	@AfterEach
	void stopServer() {
		// Counted down before stop so a handler held by holdReply returns at once.
		release.countDown();
		server.stop(0);
	}

	private HttpAnalyticsSink sink() {
		return new HttpAnalyticsSink("c0ffee00-0000-4000-8000-000000000001",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/desktop/");
	}

	@Test
	void blockingSendDeliversIdNameAndFieldsBeforeReturning() throws IOException {
		Event event = new CustomEvent("CRASH-JAVA-EXCEPTION");
		// Repeated 500 times to build a long value with '&', '=', tab and newline that must
		// survive form encoding unchanged.
		String trace = "java.lang.NullPointerException: a=b&c\n\tat x.y(Z.java:1)\n".repeat(500);
		event.putField("stacktrace", trace);
		event.putField("errorCode", Integer.valueOf(7));
		event.putField("time", new Date(0));

		// send blocks, so the form must already be queued when it returns; that is why the poll
		// below has no timeout.
		sink().send(event);

		Map<String, String> form = received.poll();
		assertNotNull(form, "send returned before the server had the event");
		assertEquals("POST", form.get("method"));
		assertEquals("c0ffee00-0000-4000-8000-000000000001", form.get("id"));
		assertEquals("CRASH-JAVA-EXCEPTION", form.get("name"));
		assertEquals(trace, form.get("stacktrace"));
		assertEquals("7", form.get("errorCode"));
		// A Date field must go out in ISO-8601 UTC form, not its toString text.
		assertEquals("1970-01-01T00:00:00Z", form.get("time"));
		assertNotNull(form.get("agent"));
	}

	@Test
	void nonBlockingSendReturnsWhileTheServerIsStillAnswering() throws Exception {
		holdReply = true;

		// A blocking send would wait here until the read timeout and throw.
		sink().sendEvent(new CustomEvent("DISABLED"), false);

		// The handler queues the form before it starts holding its reply, so it arrives even
		// though no reply has been sent.
		Map<String, String> form = received.poll(5, TimeUnit.SECONDS);
		assertNotNull(form);
		assertEquals("DISABLED", form.get("name"));
	}

	@Test
	void failedSendsThrowIOExceptionWithoutHanging() throws IOException {
		status = 500;
		// A 500 reply must surface as IOException from a blocking send.
		assertThrows(IOException.class, () -> sink().sendEvent(new CustomEvent("ENABLED"), true));

		// Accepts connections (the kernel backlog) but never answers.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			HttpAnalyticsSink sink = new HttpAnalyticsSink("id", "http://127.0.0.1:" + silent.getLocalPort() + "/");
			// assertTimeoutPreemptively fails if send is still waiting after 10 seconds, so the
			// sink must give up on its own.
			assertTimeoutPreemptively(Duration.ofSeconds(10),
					() -> assertThrows(IOException.class, () -> sink.send(new CustomEvent("APP-LAUNCH"))));
		}
	}
}
