/*
 * Runs a background loop that checks the VPN process and fetches the IP-check URL. After each
 * check it switches the main window between the enabled and limited states, shows the matching
 * tray messages and sleeps for mainWindow.timeoutMillis. The shared lock lets only one watcher
 * loop run at a time. The loop stops when mainWindow.stopping is set, when the process has exited,
 * or when the sleep is interrupted.
 */
package drarania;

import java.io.IOException;

import org.eclipse.swt.SWTException;

import drarania.util.ClientIDManager;
import drarania.util.ContentFetcher;
import drarania.util.Environment;

/**
 * Polls the IP-check URL while running; noConnectionCounter counts consecutive failed checks and drives
 * the enabled and limited states.
 */
final class ConnectionWatcherThread extends Thread {
	final MainWindow mainWindow;

	ConnectionWatcherThread(MainWindow mainWindow, String name) {
		super(name);
		this.mainWindow = mainWindow;
	}

	public final void run() {
		MainWindow.logger.logLine("Entering watcher thread");

		// A second watcher that starts while one holds the lock returns at once instead of running
		// a parallel loop.
		if (!this.mainWindow.lock.tryLock()) {
			MainWindow.logger
					.logLine("watcher thread: lock held by another instance\nLeaving watcher thread");
			return;
		}
		MainWindow.logger.logLine("watcher thread: lock acquired");
		// Clears any earlier stop request, since the loop keeps running only while this flag is
		// false.
		this.mainWindow.stopping = false;

		try {
			this.mainWindow
					.enableTrayMenuItem(
							Drarania.getResourceBundle().getLocaleBundles().getTrayMenu("disconnect"),
							true);

			// The configured delay is in seconds, so a delay of 30 gives a 30000 ms sleep between
			// successful checks.
			this.mainWindow.timeoutMillis = (Drarania.getConfig()
					.getFakedIpDelay() * 1000);

			String connectivityUrl = Drarania.getConfig().getIpUrl();
			try {
				ClientIDManager idManager = new ClientIDManager();
				// If the client id cannot be read, the plain URL is used and the watcher still
				// runs.
				connectivityUrl += ("?id=" + idManager.getClientId().toString());
			} catch (IOException e) {
				MainWindow.logger.logError(
						"Could not append id to IP check URL", e);
			}

			while (!this.mainWindow.stopping) {

				try {
					// Process.exitValue throws IllegalThreadStateException while the process is
					// still running, so the catch below means it is alive.
					if ((Drarania.getConnection().getProcess() != null)
							&& (Drarania.getConnection().getProcess()
									.exitValue() >= 0)) {
						MainWindow.logger
								.logLine("openvpn> process seems to be died unexpectedly.");

						try {
							this.mainWindow.display
									.asyncExec(new OpenVpnDeathHandler(this));
						} catch (SWTException e2) {
							MainWindow.logger
									.logError(
											"SWTException running async thread, expect display was disposed.",
											e2);
						}

						// Leaves the loop after handing the abort to the UI thread; the lock is
						// still released in finally.
						break;
					}
				} catch (IllegalThreadStateException e) {
					// nothing, it means it's still alive
				}

				String ip = null;
				ContentFetcher cf = new ContentFetcher(connectivityUrl);
				try {
					ip = cf.fetch();
				} catch (Exception e1) {
					ip = null;
					MainWindow.logger.logError(
							"caught an exception performing IP check request",
							e1);
				}

				MainWindow.logger
						.logLine("watcher: issuing IP discovery request "
								+ connectivityUrl);
				// Any reply that does not match four dot-separated groups of one to three digits
				// is treated like a failed fetch.
				if ((ip != null) && !ip.matches("\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b")) {
					// Keeps the log short: a 200-character reply is logged as its first 140
					// characters followed by "...".
					String logIp = ip.length() < 141 ? ip : ip.substring(0, 140) + "...";
					MainWindow.logger.logLine("Response was not an IP address: " + logIp);
					ip = null;
				}

				MainWindow.logger.logLine("watcher: updating IP result = " + ip);

				// When the watcher is disabled, the result is only logged: the state and the
				// counter stay as they were.
				if (this.mainWindow.watcherEnabled) {
					MainWindow.logger.logLine("noConnectionCounter: "
							+ this.mainWindow.noConnectionCounter);

					if (ip != null) {
						this.mainWindow.setStateEnabled();

						// A nonzero counter means earlier checks failed, so a restored message is
						// shown before the counter is reset.
						if (this.mainWindow.noConnectionCounter != 0) {
							// if it was lost connectivity
							MainWindow
									.showAsyncMessage(
											"Access Restored",
											"Drarania has re-established contact with our servers, your connection should now be restored.",
											10);
						}
						this.mainWindow.resetTimeout();
					} else {
						this.mainWindow.setStateLimited();
						MainWindow.logger.logLine(Environment.getDnsState());
						this.mainWindow.noConnectionCounter++;

						// The warning is shown only on the second consecutive failure, not on
						// every one after it.
						if (this.mainWindow.noConnectionCounter == 2) {
							MainWindow
									.showAsyncMessage(
											"Limited Access",
											"Drarania has lost contact with the network, you may experience browsing problems. Will reconnect in 30 seconds.",
											10);
						}

						// Failed checks are retried every 5 seconds instead of at the configured
						// interval.
						this.mainWindow.timeoutMillis = 5000;
					}
				}

				try {
					MainWindow.logger
							.logLine("Thread feeder: sleeping for "
									+ (this.mainWindow.timeoutMillis / 1000)
									+ " seconds");
					Thread.sleep(this.mainWindow.timeoutMillis);

				} catch (InterruptedException e) {
					MainWindow.logger.logError("watcher caught InterruptedException", e);
					break;
				}
			}
		} finally {
			// Runs on every exit path, including the process-death break and the interrupt break.
			this.mainWindow.lock.unlock();
			MainWindow.logger.logLine("watcher thread: lock released");
		}

		MainWindow.logger.logLine("watcher exits");
	}
}
