/*
 * Writes the current network state and connectivity state from Environment to the log, one line
 * each.
 */
package drarania;

import drarania.util.Environment;

final class LogEnvironmentTask implements Runnable {
	LogEnvironmentTask(MainWindow controller) {
	}

	public final void run() {
		MainWindow.logger.logLine(Environment.getNetworkState());
		MainWindow.logger.logLine(Environment.getConnectivityState());
	}
}
