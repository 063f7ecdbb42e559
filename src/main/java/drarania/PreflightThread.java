/*
 * Starts a connection from a background thread, but only when built with autoConnect set;
 * otherwise it does nothing. It locates a server, then starts OpenVPN, moving the tray from
 * LOCATING_SERVER to CONNECTING. A missing server config file and a failed server lookup are
 * reported to the main window as separate errors.
 */
package drarania;

import drarania.connection.preflight.ConfigException;
import drarania.connection.preflight.ConfigReadException;

final class PreflightThread extends Thread {
	
	private boolean autoConnect;
	private MainWindow controller;
	
	PreflightThread(MainWindow controller, String name, boolean autoConnect) {
        super(name);
        this.controller = controller;
        this.autoConnect = autoConnect;
    }
	
	@Override
	public final void run() {
		if (this.autoConnect) {
			try {
				Drarania.getTrayController().setState(ConnectionState.LOCATING_SERVER);
				Drarania.getConnection().connect();
				Drarania.getTrayController().setState(ConnectionState.CONNECTING);
				Drarania.getConnection().startOpenVpn();
				return;
			} catch (ConfigReadException e2) {
				this.controller.reportError("The server config file could not be found.");
				return;
			} catch (ConfigException e) {
				this.controller.reportError("Could not locate a Drarania server.");
				return;
			}
		}
	}
}
