package drarania;

import static drarania.TestClient.onUi;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import drarania.util.Environment;

/**
 * Starts the client as its main does, on a thread of its own that becomes the UI thread, and
 * checks the jobs of the window, the tray and the single-instance hand-off.
 */
class DrarainaTest {

	/** Stand in for openvpn processes an earlier run left behind, and for another openvpn. */
	private static Process leftover, otherOpenVpn;

	private static Process fakeOpenVpn(String tmpDir) throws Exception {
		return new ProcessBuilder("bash", "-c", "exec -a /usr/sbin/openvpn perl -e 'sleep 120' -- --tmp-dir \"$0\"", tmpDir).start();
	}

	@BeforeAll
	static void startClient() throws Exception {
		File data = new File(Environment.getDataPath());
		data.mkdirs();
		try (FileWriter w = new FileWriter(new File(data, "drarania.conf"))) {
			w.write("sys.auto.connect=false\nsys.analytics.url=http://127.0.0.1:9/\n");
		}
		// A crash of an earlier run left its dump behind.
		Files.writeString(new File(data, "diagnostic.dump").toPath(), "java.lang.NullPointerException");
		// The patcher copies the template's inline CA block to a file of its own.
		Files.writeString(new File(data, "drarania.ovpn.template").toPath(), "remote h1 443\n<ca>\nAAAA\nBBBB\n</ca>\n");
		File desktop = new File(Environment.getDesktopPath());
		desktop.mkdirs();
		for (File f : desktop.listFiles())
			f.delete();
		leftover = fakeOpenVpn(Environment.getDataPath());
		otherOpenVpn = fakeOpenVpn(data.getParent());
		TestClient.launch("--no-updates");
	}

	private static Button button(Shell shell, String text) {
		for (Control c : shell.getChildren()) {
			if (c instanceof Button && ((Button) c).getText().equals(text))
				return (Button) c;
		}
		return null;
	}

	/**
	 * Without a window manager, GTK takes an unmap that it reads after the window was shown again
	 * for an iconify, and the window then flips between hidden and shown; so each hide gets time to
	 * come back from the X server before the next show.
	 */
	private static void settle() throws InterruptedException {
		Thread.sleep(500);
	}

	private static MenuItem trayItem(String text) {
		for (MenuItem item : Drarania.trayMenu.getItems()) {
			if (item.getText().equals(text))
				return item;
		}
		return null;
	}

	@Test
	void startShowsWindowTrayMenuAndTheFailedCheck() throws Exception {
		assertTrue(onUi(() -> Drarania.getMainController().getShell().isVisible()));
		assertNotNull(onUi(() -> Drarania.getTrayItem().getImage()));
		assertEquals("Connect|Show main window||Settings|VPN test||Support|About||Quit", onUi(() -> {
			StringBuilder b = new StringBuilder();
			for (MenuItem item : Drarania.trayMenu.getItems())
				b.append(b.length() > 0 ? "|" : "").append(item.getText());
			return b.toString();
		}));
		// No OpenVPN config in the data dir: the start-up check shows the error state.
		assertEquals(ConnectionState.ERROR, Drarania.getTrayController().state);
		assertEquals("Connection error", onUi(() -> Drarania.getMainController().getStatusLabel().getText()));
		assertTrue(new File(Environment.getDataPath(), "drarania.conf").isFile());
		assertTrue(new File(Environment.getDataPath()).list((d, n) -> n.startsWith("drarania-") && n.endsWith(".log")).length > 0);
		assertEquals("AAAA\nBBBB\n", Files.readString(new File(Environment.getTempPath(), "spwndca.crt").toPath()));
	}

	@Test
	void startEndsOnlyTheOpenVpnAnEarlierRunLeftBehind() throws Exception {
		assertTrue(leftover.waitFor(10, TimeUnit.SECONDS));
		assertTrue(otherOpenVpn.isAlive());
		otherOpenVpn.destroy();
	}

	@Test
	void hidingEnablesTheTrayItemAndShowingDisablesIt() throws Exception {
		onUi(() -> {
			Drarania.getMainController().getShell().notifyListeners(SWT.Iconify, null);
			return null;
		});
		assertFalse(onUi(() -> Drarania.getMainController().getShell().isVisible()));
		assertTrue(onUi(() -> trayItem("Show main window").isEnabled()));
		settle();
		onUi(() -> {
			trayItem("Show main window").notifyListeners(SWT.Selection, null);
			return null;
		});
		assertTrue(onUi(() -> Drarania.getMainController().getShell().isVisible()));
		assertFalse(onUi(() -> trayItem("Show main window").isEnabled()));
	}

	@Test
	void doubleClickingTheTrayIconHidesAndShowsTheWindow() throws Exception {
		boolean shown = onUi(() -> Drarania.getMainController().getShell().isVisible());
		for (int i = 0; i < 2; i++) {
			onUi(() -> {
				Drarania.getTrayItem().notifyListeners(SWT.DefaultSelection, null);
				return null;
			});
			shown = !shown;
			assertEquals(shown, onUi(() -> Drarania.getMainController().getShell().isVisible()));
			assertEquals(!shown, onUi(() -> trayItem("Show main window").isEnabled()));
			settle();
		}
	}

	@Test
	void aSecondStartAsksTheFirstToShowAndExits() throws Exception {
		onUi(() -> {
			Drarania.getMainController().hideWindow();
			return null;
		});
		Process second = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.io.tmpdir=" + System.getProperty("java.io.tmpdir"), "-cp", System.getProperty("java.class.path"), "Launcher")
				.redirectErrorStream(true).start();
		String out = new String(second.getInputStream().readAllBytes());
		assertTrue(second.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, second.exitValue(), out);
		assertTrue(out.contains("Another instance is already running"), out);
		long end = System.currentTimeMillis() + 10000;
		while (!onUi(() -> Drarania.getMainController().getShell().isVisible()) && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertTrue(onUi(() -> Drarania.getMainController().getShell().isVisible()));
	}

	@Test
	void aCrashDumpIsShownInTheDiagnosticDialogWithItsBundle() throws Exception {
		assertFalse(new File(Environment.getDataPath(), "diagnostic.dump").exists());
		// The result shell replaces the loading shell once the bundle is written.
		long end = System.currentTimeMillis() + 30000;
		while (onUi(() -> button(Drarania.getMainShell(), "Dismiss")) == null && System.currentTimeMillis() < end)
			Thread.sleep(100);
		Shell dialog = onUi(() -> Drarania.getMainShell());
		assertEquals(1, new File(Environment.getDesktopPath()).list((d, n) -> n.endsWith(".zip")).length);
		onUi(() -> {
			button(dialog, "Don't show this again").setSelection(true);
			button(dialog, "Don't show this again").notifyListeners(SWT.Selection, null);
			button(dialog, "Dismiss").notifyListeners(SWT.Selection, null);
			return null;
		});
		assertTrue(onUi(() -> dialog.isDisposed()));
		assertFalse(Drarania.getConfig().isShowDiagnosticDump());
	}
}
