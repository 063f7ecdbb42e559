/*
 * Tests the exit warning in a child JVM whose HOME points at a temporary directory, because
 * choosing OK ends the process. main drives the client there: it cancels the settings, opens the
 * warning, ticks "Don't show this again" and cancels, then does the same with OK, printing what it
 * sees. The test checks that output and the exit code, then reads the conf the child wrote under
 * the temporary home.
 */
package drarania.config;

import static drarania.config.SettingsDialogTest.all;
import static drarania.config.SettingsDialogTest.click;
import static drarania.TestClient.onUi;
import static drarania.config.SettingsDialogTest.run;
import static drarania.config.SettingsDialogTest.shellAfter;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import drarania.Drarania;

class ExitDialogTest {

	/** The client's side of the test below: OK ends the JVM, so it runs in one of its own. */
	public static void main(String[] args) throws Exception {
		SettingsDialogTest.startClient();
		// closing the settings leaves the warning in force
		Shell settings = shellAfter(() -> Drarania.getMainController().openSettings(), "Settings");
		run(() -> click(settings, "Cancel"));
		// handleClose(true) opens the Warning shell.
		Shell dialog = shellAfter(() -> Drarania.getMainController().handleClose(true), "Warning");
		System.out.println("dialog: " + onUi(() -> all(dialog, Label.class).get(0).getText()));
		run(() -> {
			click(dialog, "Don't show this again");
			click(dialog, "Cancel");
		});
		// Cancel must dispose the dialog and leave warnOnExit true even with the box ticked.
		System.out.println("cancel: " + onUi(dialog::isDisposed) + " " + ConfigurationManager.getInstance().isWarnOnExit());
		Shell again = shellAfter(() -> Drarania.getMainController().handleClose(true), "Warning");
		run(() -> {
			click(again, "Don't show this again");
			click(again, "OK");
		});
		// Reached only if OK did not end the JVM, and the test expects exit code 0, not 2.
		System.exit(2);
	}

	@TempDir
	File home;

	@Test
	void okWithDontShowAgainStoresItAndQuitsWhileCancelDropsIt() throws Exception {
		ProcessBuilder client = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), ExitDialogTest.class.getName()).redirectErrorStream(true);
		// The data directory lies under HOME, so the child's conf is written in the temporary
		// directory read below.
		client.environment().put("HOME", home.getPath());
		Process p = client.start();
		// All output is read before waitFor so a full pipe cannot stall the child.
		String out = new String(p.getInputStream().readAllBytes());
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue(), out);
		assertTrue(out.contains("dialog: Do you really want to quit Drarania?"), out);
		assertTrue(out.contains("cancel: true true"), out);
		Properties saved = new Properties();
		try (Reader r = new FileReader(new File(home, ".drarania/drarania.conf"))) {
			saved.load(r);
		}
		assertEquals("false", saved.getProperty("ui.warnOnExit"));
	}
}
