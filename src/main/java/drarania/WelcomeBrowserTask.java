package drarania;

import drarania.util.net.BrowserLauncher;

final class WelcomeBrowserTask implements Runnable {
	
	private MainWindow controller;
	
	WelcomeBrowserTask(MainWindow controller) {
		this.controller = controller;
	}

	/**
	 * Toggles the window first. The welcome page opens only if no abort is under way,
	 * --dont-open-startpage was not given, and the configuration asks for it.
	 */
	public final void run() {
		this.controller.toggleWindow();
		if (!this.controller.aborting
			&& !Drarania.isStartPageSuppressed()
			&& Drarania.getConfig().isOpenBrowserOnConnect()) {
			BrowserLauncher.openURL("http://welcome.example");
			this.controller.logWelcomePageOpened(false);
		}
		// the connection is up: a recovery, if one was under way, is over
		this.controller.aborting = false;
	}
}
