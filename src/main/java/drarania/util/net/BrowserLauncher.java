package drarania.util.net;

import org.eclipse.swt.program.Program;

import drarania.util.Logger;

/**
 * Opens a URL in the desktop's default browser.
 */
public final class BrowserLauncher {

	private static final Logger log = Logger.getInstance();

	/**
	 * Same as AboutDialog.openLink. SWT hands the URL to the desktop's default handler (GIO: the
	 * .desktop application set for x-scheme-handler/http), which needs no SWT Display.
	 */
	public static void openURL(String url) {
		if (!Program.launch(url))
			log.logLine("No browser could be started for " + url);
	}
}
