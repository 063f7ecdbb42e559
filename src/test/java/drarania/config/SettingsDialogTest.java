/*
 * Drives the settings dialog of a client launched in this JVM by pressing buttons as a user would,
 * then checks the saved conf, the stored proxy credentials and the HTTP calls a mode switch makes.
 * Widgets are found by walking a shell's control tree for a type or a label, and every widget
 * access goes through onUi so it runs on the UI thread. run, shellAfter, all and click are
 * package-level so ExitDialogTest reuses them in its own JVM. The tests share one client and one
 * ConfigurationManager.
 */
package drarania.config;

import static drarania.TestClient.onUi;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import drarania.Drarania;
import drarania.TestClient;
import drarania.session.filtering.FilterException;
import drarania.session.filtering.FilterManagementImpl;
import drarania.util.Environment;

/**
 * Starts the client in its first session (no drarania.conf; the override only turns connect on
 * launch off and points analytics at a closed port) and works the settings dialog it opens.
 */
class SettingsDialogTest {

	private static final File DATA = new File(Environment.getDataPath());
	private static final File CREDENTIALS = new File(DATA, "pa.pwd");

	@BeforeAll
	static void startClient() throws Exception {
		DATA.mkdirs();
		// Deleting the conf makes this start a first session.
		new File(DATA, "drarania.conf").delete();
		try (FileWriter w = new FileWriter(new File(DATA, "drarania.conf.override"))) {
			w.write("sys.auto.connect=false\nsys.analytics.url=http://127.0.0.1:9/\n");
		}
		TestClient.launch("--no-updates");
	}

	static void run(Runnable r) {
		// Adapts a Runnable to onUi, which takes a value-returning lambda, by returning null.
		onUi(() -> {
			r.run();
			return null;
		});
	}

	/** The open shell with this title, once the action has run on the UI thread. */
	static Shell shellAfter(Runnable action, String title) {
		return onUi(() -> {
			action.run();
			// Every shell of the tray item's display is searched after the action, so a shell the
			// action opened is found; the result is null if none has the title.
			for (Shell s : Drarania.getTrayItem().getDisplay().getShells())
				if (!s.isDisposed() && title.equals(s.getText()))
					return s;
			return null;
		});
	}

	private static Shell openSettings() {
		return shellAfter(() -> Drarania.getMainController().openSettings(), "Settings");
	}

	/**
	 * Depth-first over nested composites, so controls come back in tree order; the tests rely on
	 * that order when they pick Text fields by index.
	 */
	static <T extends Control> List<T> all(Composite c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : c.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite)
				found.addAll(all((Composite) child, type));
		}
		return found;
	}

	private static Button button(Shell s, String text) {
		for (Button b : all(s, Button.class))
			if (b.getText().equals(text))
				return b;
		// A missing button fails the test with its text as the message.
		throw new AssertionError(text);
	}

	/** What a click does: a radio button first takes the selection from its neighbour. */
	static void click(Shell s, String text) {
		Button b = button(s, text);
		if ((b.getStyle() & SWT.RADIO) != 0) {
			// Only radio siblings under the same parent are cleared, and each is notified so its
			// listener sees the deselect.
			for (Button other : all(b.getParent(), Button.class)) {
				if (other != b && (other.getStyle() & SWT.RADIO) != 0 && other.getSelection()) {
					other.setSelection(false);
					other.notifyListeners(SWT.Selection, new Event());
				}
			}
		}
		// A radio button always ends selected, while any other button flips its selection.
		b.setSelection((b.getStyle() & SWT.RADIO) != 0 || !b.getSelection());
		b.notifyListeners(SWT.Selection, new Event());
	}

	private static Properties saved() throws IOException {
		Properties p = new Properties();
		try (Reader r = new FileReader(new File(DATA, "drarania.conf"))) {
			p.load(r);
		}
		return p;
	}

	@Test
	void okInTheFirstSessionSavesTheControlsAndCodeDefaultsAndCloses() throws Exception {
		Shell s = openSettings();
		// Every button under the parent of "Warn on exit", in tree order, must show these
		// first-session values.
		assertEquals("[true, true, false, false, true]", onUi(() -> {
			List<Boolean> boxes = new ArrayList<Boolean>();
			for (Button b : all(button(s, "Warn on exit").getParent(), Button.class))
				boxes.add(b.getSelection());
			return boxes.toString();
		}));
		// "Launch on system start" must be disabled in this session.
		assertFalse(onUi(() -> button(s, "Launch on system start").isEnabled()));
		// the General page fills its tab folder when the dialog first shows
		assertTrue(onUi(() -> {
			Composite page = button(s, "Warn on exit").getParent().getParent();
			// A page as wide as the folder's client area has been laid out to fill it.
			return page.getSize().x == page.getParent().getClientArea().width;
		}));

		run(() -> {
			click(s, "Use this proxy");
			List<Text> texts = all(s, Text.class);
			// Text indexes follow tree order: proxy address, port, user name and password.
			texts.get(0).setText("127.0.0.1");
			texts.get(1).setText("3128");
			click(s, "Proxy requires authentication");
			texts.get(2).setText("alice");
			texts.get(3).setText("s3cret");
			// Flips the tray notifications box, which must then be saved as false.
			click(s, "Show tray notifications");
			click(s, "OK");
		});
		assertTrue(onUi(s::isDisposed));
		Properties p = saved();
		// Auth "file" in the conf, while the user name and password go to pa.pwd.
		assertEquals("custom 127.0.0.1 3128 file", p.getProperty("sys.proxy") + " " + p.getProperty("sys.proxy.address")
				+ " " + p.getProperty("sys.proxy.port") + " " + p.getProperty("sys.proxy.auth"));
		assertEquals("false false false", p.getProperty("ui.showTrayNotification") + " " + p.getProperty("sys.usetcp")
				+ " " + p.getProperty("ui.startOpen"));
		ProxyCredentials c = ProxyCredentials.load();
		assertEquals("alice s3cret", c.username + " " + c.password);
		// The password must not appear as plain text in pa.pwd; ISO-8859-1 maps every byte to one
		// char, so any byte content can be searched.
		assertFalse(new String(Files.readAllBytes(CREDENTIALS.toPath()), "ISO-8859-1").contains("s3cret"));
	}

	@Test
	void untickedAuthKeepsTheCredentialsOnCancelAndDeletesThemOnApply() throws Exception {
		// A custom proxy with stored credentials is set up without the dialog, so opening it must
		// show them filled in.
		ConfigurationManager config = ConfigurationManager.getInstance();
		config.setProxy("custom");
		config.setProxyAddress("10.1.2.3");
		config.setProxyPort("8080");
		config.setProxyAuth("file");
		config.setOpenBrowserOnConnect(false);
		ProxyCredentials.save("bob", "pw");

		Shell s = openSettings();
		assertEquals("10.1.2.3 8080 bob", onUi(() -> all(s, Text.class).get(0).getText() + " "
				+ all(s, Text.class).get(1).getText() + " " + all(s, Text.class).get(2).getText()));
		run(() -> {
			// Unticking auth and then cancelling must change nothing.
			click(s, "Proxy requires authentication");
			click(s, "Cancel");
		});
		assertTrue(onUi(s::isDisposed));
		assertTrue(CREDENTIALS.exists());
		assertEquals("file", config.getProxyAuth());

		Shell again = openSettings();
		run(() -> {
			click(again, "Proxy requires authentication");
			// Apply with auth unticked must keep the dialog open, disable Apply again and delete
			// the credentials file.
			click(again, "Apply");
		});
		assertFalse(onUi(() -> again.isDisposed() || button(again, "Apply").isEnabled()));
		assertFalse(CREDENTIALS.exists());
		// the untouched open-browser box keeps its stored value
		assertEquals("none false", saved().getProperty("sys.proxy.auth") + " " + saved().getProperty("ui.openBrowserOnConnect"));
		run(() -> click(again, "Cancel"));
		// Put back the open-browser value changed at the start of this test, since later tests
		// share the config.
		config.setOpenBrowserOnConnect(true);
	}

	@Test
	void eachModeCallsOnlyTheFilterServiceAndEnablesApplyOnceDoneAndItsMainSendsFilter10() throws Exception {
		// Synchronized because the server's handler thread adds to it while the test thread reads
		// it.
		List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		AtomicInteger status = new AtomicInteger(200);
		HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		service.createContext("/", x -> {
			calls.add(x.getRequestURI().toString());
			try {
				// Each reply waits a second, so the test can see Apply disabled while the call is
				// still running.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			byte[] body = "Success\n".getBytes();
			x.sendResponseHeaders(status.get(), body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		service.start();
		// the service URLs are fixed; the JVM's proxy leads them here
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(service.getAddress().getPort()));
		try {
			// Each pass opens a fresh dialog, switches to the mode and cancels after Apply comes
			// back.
			for (String mode : new String[] { "VPN only", "VPN + filter" }) {
				Shell s = openSettings();
				run(() -> click(s, mode));
				// Apply waits for the mode change
				assertFalse(onUi(() -> button(s, "Apply").isEnabled()));
				TestClient.await("Apply", () -> onUi(() -> button(s, "Apply").isEnabled()));
				assertEquals(mode.equals("VPN only"), ConfigurationManager.getInstance().isVpnOnly());
				run(() -> click(s, "Cancel"));
			}
			// A short wait so any late request reaches calls before the list is compared.
			Thread.sleep(500);
			// Exactly one request per switch, in the order the switches were made, and nothing
			// else reaches the proxy.
			assertEquals("[http://cdn.vpnclient.example/service/filter.php?filter=24, http://cdn.vpnclient.example/service/disable.php]", calls.toString());

			calls.clear();
			// main sends the filter=10 request.
			FilterManagementImpl.main(new String[0]);
			assertEquals("[http://cdn.vpnclient.example/service/filter.php?filter=10]", calls.toString());

			// a service that answers with an error fails the call
			status.set(503);
			assertThrows(FilterException.class, () -> FilterManagementImpl.create().reconfigure());
		} finally {
			// Cleared even when an assertion fails, so later HTTP in this JVM is not sent to the
			// stopped server.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			service.stop(0);
		}
	}
}
