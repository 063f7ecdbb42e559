/*
 * Applies one ConnectionState to the tray controller on the UI thread; TrayController.setState
 * posts it through asyncExec. Each state picks one of three button modes. LOCATING_SERVER,
 * WAITING_FOR_NETWORK and ABORTING allow no control. CONNECTING, ENABLED and LIMITED allow
 * disabling. DISABLED and ERROR allow enabling. Each state also sets the tooltip, the status text
 * and its colour.
 */
package drarania;

import org.eclipse.swt.graphics.Color;

final class StateChangeRunnable implements Runnable {

	private ConnectionState state;
	private TrayController tray;

	StateChangeRunnable(TrayController tray, ConnectionState state) {
		this.tray = tray;
		this.state = state;
	}

	public final void run() {
		TrayController.LOG.logLine("UI State changing from " + tray.state
				+ " to " + this.state);
		// Recorded before the widgets change; setState compares against this field, so a state
		// counts as applied once this runnable has run.
		tray.state = this.state;

		switch (this.state) {
		case LOCATING_SERVER:
			// Button and menu item are disabled while the server is being located; the flashing
			// icon shows progress.
			tray.setNoControl();

			String tooltiplocating = Drarania.getResourceBundle().getLocaleBundles()
					.getMessage("state.locating");

			tray.trayItem.setToolTipText(tooltiplocating);
			tray.statusLabel.setText(tooltiplocating);

			tray.statusLabel.setForeground(new Color(tray.shell.getDisplay(),
					TrayController.connectedColor()));

			// startFlasher does nothing if a flasher is already running, so repeated in-progress
			// states keep a single thread.
			tray.startFlasher();
			break;
		case CONNECTING:
			// The user may cancel while connecting, so the button is already in its disable mode.
			tray.setAllowDisable();

			String tooltipConnecting = Drarania.getResourceBundle().getLocaleBundles()
					.getMessage("state.securing");

			tray.trayItem.setToolTipText(tooltipConnecting);
			tray.statusLabel.setText(tooltipConnecting);

			tray.statusLabel.setForeground(new Color(tray.shell.getDisplay(),
					TrayController.connectedColor()));

			tray.startFlasher();
			break;
		case ENABLED:
			tray.setAllowDisable();

			// ENABLED is the only state that also pops up a balloon message; it stays up for 10
			// seconds.
			MainWindow.showAsyncMessage("Drarania Enabled",
					"Your connection is now protected.", 10);

			String tooltipenabled = Drarania.getResourceBundle().getLocaleBundles()
					.getMessage("state.enabled");

			tray.trayItem.setToolTipText(tooltipenabled);
			tray.statusLabel.setText(tooltipenabled);

			tray.statusLabel.setForeground(new Color(tray.shell.getDisplay(),
					TrayController.connectedColor()));

			// Stopping the flasher before setting the icon leaves the fixed icon showing. A
			// flasher image update may still be queued and could replace it once.
			tray.stopFlasher();
			tray.setTrayIcon("sf.connected");

			break;
		case DISABLED:
			tray.setAllowEnable();

			String tooltipdisabled = Drarania.getResourceBundle().getLocaleBundles()
					.getMessage("state.disabled");

			tray.trayItem.setToolTipText(tooltipdisabled);
			tray.statusLabel.setText(tooltipdisabled);

			// Disabled uses the error colour for the status text, the same as the error state.
			tray.statusLabel.setForeground(new Color(tray.shell.getDisplay(),
					TrayController.errorColor()));

			tray.stopFlasher();
			tray.setTrayIcon("sf.disconnected");
			break;
		case ERROR:
			tray.setAllowEnable();

			String tooltiperror = Drarania.getResourceBundle().getLocaleBundles()
					.getMessage("state.error");

			tray.trayItem.setToolTipText(tooltiperror);
			tray.statusLabel.setText(tooltiperror);

			tray.statusLabel.setForeground(new Color(tray.shell.getDisplay(),
					TrayController.errorColor()));

			tray.stopFlasher();
			tray.setTrayIcon("sf.disconnected");
			break;
		// Limited keeps the disable mode because the tunnel is still up, but uses the error colour
		// and its own tray icon.
		case LIMITED:
			tray.setAllowDisable();

			String tooltiplimited = Drarania.getResourceBundle().getLocaleBundles()
					.getMessage("state.limited");

			tray.trayItem.setToolTipText(tooltiplimited);
			tray.statusLabel.setText(tooltiplimited);

			tray.statusLabel.setForeground(new Color(tray.shell.getDisplay(),
					TrayController.errorColor()));

			tray.stopFlasher();
			tray.setTrayIcon("sf.limited");
			break;
		case WAITING_FOR_NETWORK:
			// Like locating, waiting for the network gives no control and keeps the icon flashing.
			tray.setNoControl();

			String tooltipwaitingfornetwork = Drarania.getResourceBundle()
					.getLocaleBundles().getMessage("state.waitingfornetwork");

			tray.trayItem.setToolTipText(tooltipwaitingfornetwork);

			tray.statusLabel.setForeground(new Color(tray.shell.getDisplay(),
					TrayController.connectedColor()));
			tray.statusLabel.setText(tooltipwaitingfornetwork);

			tray.startFlasher();
			break;
		// Aborting keeps the flasher running, but the status text turns to the error colour.
		case ABORTING:
			tray.setNoControl();

			String tooltipaborting = Drarania.getResourceBundle().getLocaleBundles()
					.getMessage("state.aborting");

			tray.trayItem.setToolTipText(tooltipaborting);
			tray.statusLabel.setText(tooltipaborting);

			tray.statusLabel.setForeground(new Color(tray.shell.getDisplay(),
					TrayController.errorColor()));
			tray.startFlasher();

			break;
		// Any other state only updates the state field and leaves the widgets unchanged.
		default:
			break;
		}
	}
}
