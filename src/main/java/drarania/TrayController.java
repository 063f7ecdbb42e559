/*
 * Keeps the tray icon, the main window's status label, the connect button and the tray menu item
 * in line with the current ConnectionState. setState posts a StateChangeRunnable to the UI thread,
 * and that runnable calls the mode setters, colours and flasher controls here. At most one
 * TrayFlasherThread runs at a time; the thread clears flasherThread itself when it exits.
 */
package drarania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TrayItem;

import drarania.util.IconLoader;
import drarania.util.Logger;

public final class TrayController {

	static final Logger LOG = Logger.getInstance();

	/**
	 * Last state applied on the UI thread; written only by StateChangeRunnable.
	 */
	ConnectionState state;
	Shell shell; // Main Window!
	private ImageButton button = null;
	Label statusLabel = null;
	TrayItem trayItem = null;
	/**
	 * Tray menu entry whose text and enabled flag follow the button mode.
	 */
	private MenuItem connectItem = null;

	/**
	 * Handler attached to the button in allow-enable mode; it is swapped for disableListener in
	 * allow-disable mode.
	 */
	private Listener enableListener = null;
	private Listener disableListener = null;

	/**
	 * Volatile because the flasher thread sets it to null while UI-thread code reads it.
	 */
	volatile Thread flasherThread = null;

	public TrayController(Shell shell, Label statusLabel, ImageButton button,
			TrayItem tItem, MenuItem connectItem, Listener enableListener,
			Listener disableListener) {
		this.shell = shell;
		this.button = button;
		this.statusLabel = statusLabel;
		this.trayItem = tItem;
		this.connectItem = connectItem;
		this.enableListener = enableListener;
		this.disableListener = disableListener;
	}

	private void clearMouseListeners() {
		// Removes every MouseDown handler so each mode setter leaves at most one action on the
		// button.
		Listener[] listeners = this.button.getListeners(SWT.MouseDown);
		for (Listener listener : listeners) {
			this.button.removeListener(SWT.MouseDown, listener);
		}
	}

	final void setNoControl() {
		LOG.logLine("Setting no control");

		// The same gray image is used for normal and hover, so the disabled button does not react
		// to the pointer.
		this.button.setNormalImage(Drarania.getResourceBundle().getImage(
				"disconnect-gray"), "Enable");
		this.button.setHoverImage(Drarania.getResourceBundle().getImage(
				"disconnect-gray"));

		this.button.setEnabled(false);
		this.button.refresh();
		// With no MouseDown handler left, clicking does nothing in this mode.
		clearMouseListeners();
		this.connectItem.setText(Drarania.getResourceBundle().getLocaleBundles().getTrayMenu("connect"));
		this.connectItem.setEnabled(false);
	}

	final void setAllowEnable() {
		LOG.logLine("Setting allow enable");

		this.button.setNormalImage(
				Drarania.getResourceBundle().getImage("disconnect"), "Enable");
		this.button.setHoverImage(Drarania.getResourceBundle()
				.getImage("disconnect"));
		// Pressing shows the connect image, a preview of the state a click starts.
		this.button.setPressedImage(Drarania.getResourceBundle().getImage(
				"connect"));

		this.button.setEnabled(true);
		this.button.refresh();
		clearMouseListeners();
		this.button.addListener(SWT.MouseDown, this.enableListener);

		this.connectItem.setText(Drarania.getResourceBundle().getLocaleBundles().getTrayMenu("connect"));
		this.connectItem.setEnabled(true);
	}

	final void setAllowDisable() {
		LOG.logLine("Setting allow disable");

		this.button.setNormalImage(Drarania.getResourceBundle().getImage("connect"),
				"Disable");
		this.button.setHoverImage(Drarania.getResourceBundle()
				.getImage("connect"));
		// Here the pressed image is the disconnect image, the reverse of allow-enable.
		this.button.setPressedImage(Drarania.getResourceBundle().getImage(
				"disconnect"));

		this.button.setEnabled(true);
		this.button.refresh();
		clearMouseListeners();
		this.button.addListener(SWT.MouseDown, this.disableListener);

		this.connectItem.setText(Drarania.getResourceBundle().getLocaleBundles().getTrayMenu(
				"disconnect"));
		this.connectItem.setEnabled(true);
	}

	final void stopFlasher() {
		// Only sends an interrupt; the thread breaks from its sleep and clears flasherThread
		// itself, so the field may stay set briefly.
		if (this.flasherThread != null) {
			this.flasherThread.interrupt();
		}
	}

	/**
	 * Synchronized so two callers cannot both see null and start two flashers.
	 */
	final synchronized void startFlasher() {
		if (this.flasherThread != null)
			return;

		this.flasherThread = new TrayFlasherThread(this);
		this.flasherThread.start();
	}

	// The tray icon should be updated only from the UI thread
	void setTrayIcon(String icon) {
		Image image = Drarania.getResourceBundle().getImage(icon);

		if (image != null) {
			this.trayItem.setImage(image);
		} else {
			// If the icon resource is missing, a 16x16 placeholder is shown instead of keeping the
			// old icon.
			this.trayItem.setImage(IconLoader.createPlaceholderImage(
					this.shell.getDisplay(), 16, 16));
		}
	}

	/**
	 * Status text colour used for in-progress and enabled states.
	 */
	static RGB connectedColor() {
		return new RGB(0x2e, 0xe2, 0x91);
	}

	/**
	 * Status text colour used for disabled, error, limited and aborting states.
	 */
	static RGB errorColor() {
		return new RGB(0xd1, 0x12, 0x17);
	}

	public final void setState(ConnectionState state) {
		// Repeated calls with the last applied state are ignored, since the field only changes
		// once the queued runnable has run.
		if (this.state == state) {
			return;
		}

		if (this.shell == null) {
			LOG.logLine("No main shell");
			return;
		}

		try {
			this.shell.getDisplay()
					.asyncExec(new StateChangeRunnable(this, state));
		} catch (SWTException e) {
			// asyncExec fails with SWTException once the display is disposed; the state change is
			// then only logged.
			LOG.logError("Exception executing state change", e);
		}
	}
}
