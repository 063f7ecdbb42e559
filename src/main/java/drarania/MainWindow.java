/*
 * Builds the borderless main window and routes its connection commands. Construction, on the
 * display thread, shapes the shell to the background image's visible pixels, lays out the image
 * buttons and status label, adds a menu bar on platform 2, opens the shell, creates the
 * connection-loss handler and may start the patcher. Listeners call back into this class, which
 * starts connect, preflight, disconnect and watcher threads and pushes connection states to the
 * tray controller. Calls that may come from other threads post their widget work to the display
 * with asyncExec. A static skip flag lets other code bypass the exit prompt once.
 */
package drarania;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

import app.vpn.VpnChecker;
import drarania.config.ConfigurationManager;
import drarania.config.ExitDialog;
import drarania.config.SettingsDialog;
import drarania.connection.ConnectionManager;
import drarania.util.IconLoader;
import drarania.util.Logger;
import drarania.util.TickListener;
import drarania.util.bootstrap.ConnectionErrorEvent;
import drarania.util.bootstrap.EventLogger;
import drarania.util.bootstrap.SettingsOpenedEvent;

/**
 * Embodies main window functionality.
 */
public final class MainWindow extends ConnectivityUrls {

	/**
	 * Shared with the package's listeners, which log their click events through eventLog.
	 */
	static final Logger logger = Logger.getInstance();
	static final EventLogger eventLog = EventLogger.getInstance();

	/**
	 * Drarania's global main shell starts as this one; ReopenWindowTask can later point it at a
	 * dialog shell, and shutdown disposes whichever is current.
	 */
	Shell shell;
	Display display;
	private Label statusLabel = null;
	/**
	 * Visibility as last set by hideWindow, showWindow or restoreWindow; toggleWindow branches on
	 * it.
	 */
	private boolean hidden;
	/**
	 * Static, so one pending request covers the whole process; handleClose consumes it and
	 * openSettings clears it.
	 */
	private static boolean skipExitPrompt;
	
	boolean failureBoxOpen;
	static MessageBox diagnosticsBox;
	/**
	 * The constructor replaces this empty list with the caller's; runChecks casts each element to
	 * VpnChecker, so a null list throws there, while an element of another type throws a
	 * ClassCastException that its catch prints.
	 */
	private List checkers = new ArrayList();
	
	/**
	 * Both are built in createShell, but only connectListener is registered there, for MouseDown
	 * on the connect button; the getters expose both.
	 */
	private Listener connectListener;
	private Listener disconnectListener;

	private ImageButton connectButton = null;

	/**
	 * The current watcher thread; replaceWatcherThread interrupts the old one before swapping in a
	 * new one.
	 */
	Thread watcherThread = null;
	boolean stopping;

	public final Label getStatusLabel() {
		return statusLabel;
	}
	public final Listener getConnectListener() {
		return connectListener;
	}
	public final Listener getDisconnectListener() {
		return disconnectListener;
	}
	public final ImageButton getConnectButton() {
		return connectButton;
	}





	/**
	 * Reloaded from the limited-connection setting each time startWatcher creates a thread.
	 */
	boolean watcherEnabled = true;

	/**
	 * Reset together by resetTimeout: the counter to zero and the timeout to the configured delay
	 * in milliseconds.
	 */
	long noConnectionCounter = 0;
	int timeoutMillis = 0;

	/**
	 * In this class only setAborting writes it, setting it to true; read through isAborting.
	 */
	boolean aborting = false;
	/**
	 * Created once the shell is open, as a ConnectionLossHandler bound to this window.
	 */
	TickListener pollTask = null;

	Lock lock = null;

	/**
	 * Construction builds and opens the window and may start the patcher. Being
	 * SWT work, it must happen on the display's thread.
	 */
	public MainWindow(Display display, List checkers) {
		this.display = display;
		this.checkers = checkers;
		this.lock = new ReentrantLock();
		// The display must be assigned before createShell, which uses it; createShell also stores
		// the shell itself and registers it globally, so this assignment keeps the same instance.
		this.shell = this.createShell();
	}

	private Shell createShell() {
		// NO_TRIM gives a window without a title bar, so dragging, closing and hiding come from
		// the listeners and image buttons added below.
		this.shell = new Shell(this.display, SWT.NO_TRIM | SWT.CLOSE | SWT.MIN);
		
		/* set/update global shell reference */
		Drarania.setMainShell(this.shell);
		// With no layout, every child is placed by explicit setBounds calls.
		this.shell.setLayout(null);

		final String appTitle = "tunnelguard";
		this.shell.setText(appTitle);
		this.shell.setImage(Drarania.getResourceBundle().getImage("main16x16"));
		
		// Lets child widgets show the shell's background image behind them.
		this.shell.setBackgroundMode(SWT.INHERIT_DEFAULT);

		Image mainImage = Drarania.getResourceBundle().getImage("ui-background");

		// A missing resource falls back to a generated 546 by 339 image so the shaping and sizing
		// steps still have data.
		if (null == mainImage) {
			mainImage = IconLoader.createImage(this.display, 546, 339); 
		}

		ImageData imageData = mainImage.getImageData();

		Region region = new Region();
		// The region takes in only visible pixels, each as a 1 by 1 rectangle offset by the image
		// origin: with per-pixel alpha any nonzero alpha counts, otherwise the transparency mask
		// decides. A 546 by 339 image means 185,094 pixel tests.
		if (imageData.alphaData != null) {

			Rectangle pixel = new Rectangle(0, 0, 1, 1);
			for (int y = 0; y < imageData.height; y++) {
				for (int x = 0; x < imageData.width; x++) {
					if (imageData.getAlpha(x, y) != 0) {
						pixel.x = imageData.x + x;
						pixel.y = imageData.y + y;
						region.add(pixel);
					}
				}
			}
		} else {
			// For an image without transparency SWT returns an opaque mask, so the whole image
			// rectangle becomes the region.
			ImageData mask = imageData.getTransparencyMask();
			Rectangle pixel = new Rectangle(0, 0, 1, 1);
			for (int y = 0; y < mask.height; y++) {
				for (int x = 0; x < mask.width; x++) {
					if (mask.getPixel(x, y) != 0) {
						pixel.x = imageData.x + x;
						pixel.y = imageData.y + y;
						region.add(pixel);
					}
				}
			}
		}

		// Parts outside the region are neither drawn nor receive mouse events, so the window takes
		// the image's outline.
		this.shell.setRegion(region);
		
		// One listener serves three event types here, and the status label reuses it below so it
		// can be dragged too.
		ShellDragListener dragListener = new ShellDragListener(this, this.shell, mainImage, imageData);
		this.shell.addListener(SWT.Paint, dragListener);
		this.shell.addListener(SWT.MouseDown, dragListener);
		this.shell.addListener(SWT.MouseMove, dragListener);

		// The size includes the image origin offset so the region and the painted image fit inside
		// the shell.
		this.shell.setSize(imageData.x + imageData.width, imageData.y + imageData.height);

		this.shell.setBackgroundImage(new Image(Display.getDefault(), imageData));

		// Centers on the primary monitor using the size just set: a 1920 by 1080 monitor at 0,0
		// and a 546 by 339 shell give x 687 and y 370, since integer division drops the half.
		this.shell.setLocation(
				this.display.getPrimaryMonitor().getBounds().x + (this.display.getPrimaryMonitor().getBounds().width - this.shell.getBounds().width) / 2,
				this.display.getPrimaryMonitor().getBounds().y + (this.display.getPrimaryMonitor().getBounds().height - this.shell.getBounds().height) / 2);

		final ImageButton settingsButton;
		{
			Image normalImage = Drarania.getResourceBundle().getImage("settings-off");
			Image pressedImage = Drarania.getResourceBundle().getImage("settings-on");
			Image hoverImage = Drarania.getResourceBundle().getImage("settings-on");
			settingsButton = new ImageButton(shell, normalImage, pressedImage, hoverImage, "S");
			// Buttons take their natural size; settings sits 15 pixels in from the top-left
			// corner.
			settingsButton.setBounds(15, 15, settingsButton.getSize().x, settingsButton.getSize().y);
		}

		final ImageButton closeButton;
		{
			Image normalImage = Drarania.getResourceBundle().getImage("close-off");
			Image pressedImage = Drarania.getResourceBundle().getImage("close-on");
			Image hoverImage = Drarania.getResourceBundle().getImage("close-on");
			closeButton = new ImageButton(shell, normalImage, pressedImage, hoverImage, "X");
			// Right-aligned with a 15 pixel margin: a 546 wide shell and a 20 wide button give x
			// 511.
			closeButton.setBounds(this.shell.getBounds().width - closeButton.getSize().x - 15, 15, closeButton.getSize().x, closeButton.getSize().y);
		}

		final ImageButton hideButton;
		{
			Image normalImage = Drarania.getResourceBundle().getImage("hide-off");
			Image pressedImage = Drarania.getResourceBundle().getImage("hide-on");
			Image hoverImage = Drarania.getResourceBundle().getImage("hide-on");
			hideButton = new ImageButton(shell, normalImage, pressedImage, hoverImage, "V");
			// Placed flush left of the close button, 5 pixels lower, and sized from the close
			// button rather than from its own images.
			hideButton.setBounds(closeButton.getBounds().x - hideButton.getSize().x , 20, closeButton.getSize().x, closeButton.getSize().y);
		}

		// Auto-connect chooses the gray image set and the "Disable" label; otherwise the plain set
		// with "Enable".
		if (Drarania.isAutoConnect()) {

			Image normalImage = Drarania.getResourceBundle().getImage("disconnect-gray");
			Image pressedImage = Drarania.getResourceBundle().getImage("connect-gray");
			Image hoverImage = Drarania.getResourceBundle().getImage("disconnect-gray");

			this.connectButton = new ImageButton(this.shell, normalImage, pressedImage, hoverImage, "Disable");
		} else {

			Image normalImage = Drarania.getResourceBundle().getImage("disconnect");
			Image pressedImage = Drarania.getResourceBundle().getImage("connect");
			Image hoverImage = Drarania.getResourceBundle().getImage("disconnect");

			this.connectButton = new ImageButton(this.shell, normalImage, pressedImage, hoverImage, "Enable");
		}
		
		// Centered horizontally over the image at a fixed y of 230: width 546 and a 200 wide
		// button give x 173.
		this.connectButton.setBounds(imageData.x + (imageData.width - this.connectButton.getSize().x) / 2, 230, this.connectButton.getSize().x, this.connectButton.getSize().y);

		// Each button reacts to MouseDown, so its action fires on press rather than on release.
		closeButton.addListener(SWT.MouseDown, new ShellCloseNotifier(this, this.shell));
		hideButton.addListener(SWT.MouseDown, new ShellIconifyNotifier(this, this.shell));
		settingsButton.addListener(SWT.MouseDown, new SettingsButtonListener(this));
		this.connectListener = new ConnectListener(this);
		this.disconnectListener = new AbortListener(this);
		this.connectButton.addListener(SWT.MouseDown, this.connectListener);

		this.shell.addListener(SWT.Iconify, new MainWindowIconifyListener(this));

		this.shell.addListener(SWT.Deiconify, new MainWindowDeiconifyListener(this));
		
		this.shell.addShellListener(new MainShellListener(this));
		
		/* initialize system menu bar */
		if (Drarania.getPlatform() == 2) {
			// The menu bar is built only on platform 2; on other platforms the image buttons and
			// tray are the only controls here.
			Menu menu = new Menu(this.shell, SWT.BAR);
			this.shell.setMenuBar(menu);
			MenuItem item = new MenuItem(menu, SWT.CASCADE);
			item.setText(Drarania.getResourceBundle().getLocaleBundles().getMenu("file"));

			// MOD1 is SWT's primary modifier, Command on macOS and Ctrl elsewhere, while the hide
			// item below uses CTRL directly.
			item.setAccelerator(SWT.MOD1 + 'F');
			Menu submenu = new Menu(this.shell, SWT.DROP_DOWN);
			item.setMenu(submenu);
			MenuItem subitem = new MenuItem(submenu, SWT.PUSH);
			subitem.setText(Drarania.getResourceBundle().getLocaleBundles().getMenu("file.hide"));
			subitem.setAccelerator(SWT.CTRL + 'H');
			subitem.addSelectionListener(new ToggleSelectionListener(this));

			// The separator result is discarded; subitem is reassigned to the quit item right
			// after.
			subitem = new MenuItem(submenu, SWT.SEPARATOR);
			subitem = new MenuItem(submenu, SWT.PUSH);
			subitem.setText(Drarania.getResourceBundle().getLocaleBundles().getMenu("file.quit"));
			subitem.setAccelerator(SWT.MOD1 + SWT.F4);
			subitem.addSelectionListener(new QuitMenuItemListener(this));

			item = new MenuItem(menu, SWT.CASCADE);
			item.setText(Drarania.getResourceBundle().getLocaleBundles().getMenu("options"));
			item.setAccelerator(SWT.MOD1 + 'O');
			submenu = new Menu(this.shell, SWT.DROP_DOWN);
			item.setMenu(submenu);
			subitem = new MenuItem(submenu, SWT.PUSH);
			subitem.setText(Drarania.getResourceBundle().getLocaleBundles().getMenu("options.settings"));
			subitem.addSelectionListener(new SettingsMenuItemListener(this));

			item = new MenuItem(menu, SWT.CASCADE);
			item.setText(Drarania.getResourceBundle().getLocaleBundles().getMenu("help"));
			submenu = new Menu(this.shell, SWT.DROP_DOWN);
			item.setMenu(submenu);
			subitem = new MenuItem(submenu, SWT.PUSH);
			subitem.setText(Drarania.getResourceBundle().getLocaleBundles().getMenu("help.about"));
			subitem.addSelectionListener(new OpenDialogActionListener(this));

			menu.setVisible(true);
		}
		
		/* labels */
		this.statusLabel = new Label(this.shell, SWT.NONE);
	
		// TODO find a better place for fonts
		FontData fontData[] = this.statusLabel.getFont().getFontData();
		// Every FontData entry gets 14 point bold so all variants of the label font agree.
		for (int i = 0 ; i < fontData.length ; i++) {
			fontData[i].setHeight(14);
			fontData[i].setStyle(SWT.BOLD);
		}
	
		Font newFont = new Font(this.display, fontData);
		this.statusLabel.setForeground(new Color(this.display, new RGB(209, 18, 23)));
		this.statusLabel.setFont(newFont);
		this.statusLabel.setAlignment(SWT.CENTER);
		this.statusLabel.setText(Drarania.getResourceBundle().getLocaleBundles().getMessage("dialog.text.idle"));
		this.statusLabel.setBounds(new Rectangle(105, 173, 350, 39));
		// Forwarding press and move from the label lets a drag that starts on the text still move
		// the window.
		this.statusLabel.addListener(SWT.MouseDown, dragListener);
		this.statusLabel.addListener(SWT.MouseMove, dragListener);

		// Opened before the loss handler and patcher start, so the window is already shown while
		// patching runs.
		this.shell.open();

		/* connection loss handler */
		this.pollTask = new ConnectionLossHandler(this);

		/* start patcher */
		if ((Drarania.getConfig().isOnline() || null != Drarania.getConfig().getFilterSetting()) &&
			(null != Drarania.getConfig().getPatcher())) {
			// Runs when a patcher exists and the config is either online or has a filter setting.
			Drarania.getConfig().getPatcher().patch();
		}
		
		return this.shell;
	}

	public final boolean isAborting() {
		return this.aborting;
	}

	/**
	 * Returns at once when tray notifications are off; otherwise posts the popup to the default
	 * display, so it may be called from any thread.
	 */
	public static void showAsyncMessage(String title, String message, int durationSeconds) {
		if (!ConfigurationManager.getInstance().isShowTrayNotification()) {
			return;
		}
		
		Display.getDefault().asyncExec(new TooltipPopupRunnable(message, title, durationSeconds));
	}

	/**
	 * Only logs when already disconnected; otherwise the disconnect runs on its own thread so the
	 * caller is not blocked.
	 */
	public final void abortConnection() {
		if (ConnectionManager.getInstance().isDisconnected()) {
			logger.logLine("Connection already stopped, aborting abort");
		} else {
			new DisconnectThread(this, "AbortConnection").start();
		}
	}

	/**
	 * These static setters only pass a ConnectionState to the tray controller and do not touch
	 * this window's widgets.
	 */
	public static void setStateAborting() {
		Drarania.getTrayController().setState(ConnectionState.ABORTING);
	}

	public static void setStateDisconnected() {
		logger.logLine("Will set state to disconnected");
		Drarania.getTrayController().setState(ConnectionState.DISABLED);
	}

	public static void setStateConnecting() {
		Drarania.getTrayController().setState(ConnectionState.CONNECTING);
	}

	/**
	 * Starts environment logging on its own thread, waits about a second, then marks the tray
	 * enabled and posts the welcome browser task; an interrupt during the wait is swallowed and
	 * the state is set early.
	 */
	public final void onConnected() {
		logger.logLine("setConnectedState");
		Logger.logWithBacktrace(this);

		Thread env_starter = new Thread(new LogEnvironmentTask(this));
		env_starter.start();
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {}
		
		Drarania.getTrayController().setState(ConnectionState.ENABLED);
		
		try {
			// asyncExec throws SWTException once the display is disposed; that is logged instead
			// of propagated.
			this.shell.getDisplay().asyncExec(new WelcomeBrowserTask(this));
		} catch (SWTException e) {
			logger.logError("SWTException running async thread, expect display was disposed.", e);
		}
	}

	/**
	 * Uses error code 0, which also attaches the drained log buffer to the error event.
	 */
	public final void reportError(String message) {
		this.setErrorState(message, 0, false);
	}

	public final void setErrorState(String message, int errorCode, boolean showErrorDialog) {
		ConnectionManager cm = ConnectionManager.getInstance();
		ConnectionErrorEvent evt = new ConnectionErrorEvent(errorCode, message, cm.getRemoteAddress(), cm.remoteHost);
		// Only code 0 attaches the output of Logger.drainBuffer to the event, under the key named
		// here.
		if (0 == errorCode) {
			evt.putField("OpenVPNLog", Logger.drainBuffer());
		}
		eventLog.log(evt);

		logger.logLine("Will set error state: " + message);
		Drarania.getTrayController().setState(ConnectionState.ERROR);

		try {
			// The failure UI is posted to the display, so this may be called from worker threads.
			this.display.asyncExec(new ConnectionFailureTask(this, false, message));
		} catch (SWTException e) {
			logger.logError("SWTException running async thread, expect display was disposed.", e);
		}
	}

	public final void onConnectPressed() {
		this.startConnectThread();
	}

	final void startConnectThread() {
		new ConnectThread(this, "ConnectButtonPressed").start();
	}

	/**
	 * The status listener is set before the preflight thread starts, so it is in place when that
	 * thread runs.
	 */
	public final void startConnection(boolean fromBootstrap) {
		Logger.logWithBacktrace(this);
		Drarania.getConnection().setStatusListener(new ConnectionStateListener(this));
		new PreflightThread(this, "conn", fromBootstrap).start();
	}

	/**
	 * Runs checkers in list order. A false checkAvailable logs the message and sets the tray to
	 * ERROR, and a false isAvailable afterwards stops the loop: with A passing and B unavailable,
	 * C never runs.
	 */
	final void runChecks() {
		Iterator iter = this.checkers.iterator();
		while (iter.hasNext()) {
			VpnChecker checker = (VpnChecker)iter.next();
			try {
				if (false == checker.checkAvailable()) {
					String msg = checker.getErrorMessage();
					logger.logLine("Checker failed: " + msg);
					Drarania.getTrayController().setState(ConnectionState.ERROR);
				}
				if (false == checker.isAvailable()) {
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops the connection process when it is alive, in progress or its process is alive. With
	 * exit, disposes the current global main shell and ends the JVM with status 0.
	 */
	public static void shutdown(boolean exit) {
		if ((Drarania.getConnection().isAlive()) || (Drarania.getConnection().isInProgress()) || (Drarania.getConnection().isProcessAlive())) {
			Drarania.getConnection().shutdownProcess();
		}
		if (exit) {
			Drarania.getMainShell().dispose();
			System.exit(0);
		}
	}

	/**
	 * The true branches call shutdown(true), which ends the JVM, so a caller in practice sees
	 * false, returned after the exit dialog opens.
	 */
	public final boolean handleClose(boolean doExit) {
	    // Snapshot of the static flag; it is cleared below only on the prompt-skipping path.
	    final boolean exitNow = MainWindow.skipExitPrompt;

	    if (!Drarania.getConfig().isWarnOnExit()) {
	        shutdown(true);
	        return true;
        }
	        
		// A pending skip request is consumed here, and exits without the prompt.
		if (exitNow) {
			MainWindow.skipExitPrompt = false;
			shutdown(true);
			return true;
		}

        // Restored and focused first so the exit dialog appears over a visible window even when it
        // was hidden to the tray.
        restoreWindow();
        this.shell.forceActive();
        ExitDialog wndExit = new ExitDialog(this.display);
        wndExit.open();
        return false;
	}

	public final void openSettings() {
		eventLog.log(new SettingsOpenedEvent());
		// Opening settings cancels any pending exit-prompt skip.
		skipExitPrompt = false;
		SettingsDialog wndSettings = new SettingsDialog();
		// The dispose listener is attached before open so closing the dialog reaches this window.
		wndSettings.getShell().addDisposeListener(new MainWindowDisposeListener(this));
		wndSettings.getShell().update();
		wndSettings.open();
	}
	public final boolean isHidden() {
		return this.hidden;
	}
	/**
	 * Unlike restoreWindow, this does not clear the minimized state that hideWindow sets on
	 * platform 2.
	 */
	public final void showWindow(@SuppressWarnings("unused") boolean checkExit) {
		this.shell.setVisible(true);
		this.hidden = false;
	}

	public static void setSkipExitPrompt(final boolean skip) {
		MainWindow.skipExitPrompt = skip;
	}

	public final void hideWindow() {
		// On platform 2 the shell is minimized before hiding, and restoreWindow reverses it.
		if(Drarania.getPlatform() == 2) {
			this.shell.setMinimized(true);
		}

		this.shell.setVisible(false);
		this.hidden = true;
	}

	public final void restoreWindow() {
		if (Drarania.getPlatform() == 2) {
			this.shell.setMinimized(false);
		}
		this.shell.setVisible(true);
		this.hidden = false;
	}

	/**
	 * Posts the task to the display thread with the item enabled; a disposed display is logged
	 * rather than thrown.
	 */
	public final void enableTrayMenuItem(String text, @SuppressWarnings("unused") boolean async) {
		try {
			/* gui thread */
			this.shell.getDisplay().asyncExec(new EnableTrayMenuItemTask(this, text, true));
		} catch (SWTException e) {
			logger.logError("SWTException running async thread, expect display was disposed.", e);
		}
	}
	
	public static void setStateLimited() {
		Drarania.getTrayController().setState(ConnectionState.LIMITED);
	}

	static void setStateEnabled() {
		Drarania.getTrayController().setState(ConnectionState.ENABLED);
	}

	public final void setAborting() {
		this.aborting = true;
	}

	public final void resetTimeout() {
		// Restarts the timeout by zeroing the failure counter and converting the delay from seconds to
		// milliseconds.
		this.noConnectionCounter = 0;
		// A configured delay of 15 gives 15000; the int product overflows for delays above 2147483
		// seconds.
		this.timeoutMillis = Drarania.getConfig().getFakedIpDelay() * 1000;
	}

	public final Shell getShell() {
		return this.shell;
	}

	/**
	 * Returns early while the pool holds an entry under "watcher". The thread is a daemon, so it
	 * does not keep the JVM alive, and it is put in the pool after starting.
	 */
	protected final void startWatcher() {
		if (null != Drarania.getThreadPool().get("watcher")) {
			return;
		}

		this.watcherEnabled = Drarania.getConfig().isHandleLimitedConnection();

		this.watcherThread = new ConnectionWatcherThread(this, "watcher");
		this.watcherThread.setDaemon(true);
		
		this.watcherThread.start();
		Drarania.getThreadPool().put("watcher", watcherThread);
		
		logger.logLine("created watcher instance " + this.watcherThread);
	}

	/** Hides the window and enables the tray's "show main window" item. */
	static void hideWithNotice(MainWindow window) {
		window.hideWindow();
		Drarania.setTrayMenuItemEnabled(Drarania.getResourceBundle().getLocaleBundles().getTrayMenu("showmainwindow"), true);
	}

	/** Restores the window and disables the tray's "show main window" item. */
	static void restoreWithNotice(MainWindow window) {
		window.restoreWindow();
		Drarania.setTrayMenuItemEnabled(Drarania.getResourceBundle().getLocaleBundles().getTrayMenu("showmainwindow"), false);
	}

	/** Hides the window when it is shown, and shows it again when it is hidden. */
	final void toggleWindow() {
		if (this.hidden) {
			restoreWithNotice(this);
		} else {
			hideWithNotice(this);
		}
	}

	final void handleQuit() {
		confirmExit(this);
	}

	/** Replaces the IP watcher thread; the old one is interrupted, which ends its loop. */
	final void replaceWatcherThread(Thread watchdog) {
		// The first replacement finds no thread to interrupt.
		if (this.watcherThread != null) {
			this.watcherThread.interrupt();
		}
		this.watcherThread = watchdog;
	}

	/** Records that the welcome page was opened, and whether the user has acknowledged it. */
	final void logWelcomePageOpened(boolean acknowledged) {
		logger.logLine("Welcome page opened, acknowledged: " + acknowledged);
	}

	/**
	 * Restarts through startConnection with fromBootstrap set to true.
	 */
	static void reconnect(MainWindow window, String title, String message) {
		window.startConnection(true);
	}

	static void confirmExit(MainWindow window) {
		// The exit dialog may open instead of exiting, so the returned flag is ignored here.
		window.handleClose(true);
	}
}
