/*
 * Starts the tray client and keeps its process-wide state in static fields. main logs the launch,
 * probes for a proxy, parses options, and hands off to an already running instance when the
 * singleton lock is taken. It then sets up locale, icons and configuration, creates the watchdog,
 * network monitor and connection manager, builds the main window and tray menu, starts the command
 * server, and runs the SWT event loop until the tray shell is disposed. Other classes reach the
 * shared services through static getters, and several of those return null until main has set
 * them.
 */
package drarania;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

import app.vpn.OpenVpnChecker;
import app.vpn.VpnConfigChecker;
import core.CommandServer;
import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;
import drarania.config.ConfigurationManager;
import drarania.config.ConfigurationPatcher;
import drarania.config.autolaunch.AutoLaunch;
import drarania.config.autolaunch.AutoLaunchException;
import drarania.connection.ConnectionManager;
import drarania.update.UpdateFinalizer;
import drarania.util.Environment;
import drarania.util.HomeDirInitializer;
import drarania.util.IconLoader;
import drarania.util.Logger;
import drarania.util.NetworkMonitor;
import drarania.util.SingletonLock;
import drarania.util.TickListener;
import drarania.util.WatchdogTimer;
import drarania.util.bootstrap.AppLaunchEvent;
import drarania.util.bootstrap.CrashEvent;
import drarania.util.bootstrap.EventLogger;
import drarania.util.messages.Localizer;
import drarania.util.net.BrowserLauncher;
import drarania.util.proxy.ProxyIdentifier;

public class Drarania extends ConnectivityUrls {
	
	/**
	 * Set once in main. getTrayController, showMainWindow and showAndAutoConnect dereference it,
	 * so they depend on main having got that far.
	 */
	private static MainWindow mainController;
	private static ConfigurationManager config;
	private static IconLoader iconLoader;
	private static Localizer localizer;
	
	static TrayItem trayItem;
	/**
	 * Created in the static initializer, so the first use of this class creates the SWT Display on
	 * the thread that loads it. SWT expects widget calls to run on that thread.
	 */
	final static Display display;
	/**
	 * Shell that owns the tray menu; runEventLoop keeps dispatching events until this shell is
	 * disposed.
	 */
	static Shell shell;
	static Menu trayMenu;
	
	/**
	 * Makes initialize do its work only once. Both getConfig and main call initialize.
	 */
	private static boolean initialized = false;
	/**
	 * Threads stored by name, such as "watcher". It is null until initialize creates it.
	 */
	private static Hashtable threadPool;
	private static String localeOverride = null;
	private static boolean noUpdates = false;
	/**
	 * Null means --connect-on-launch was not given, so isAutoConnect falls back to the
	 * configuration. The option can only set it to true.
	 */
	private static Boolean connectOnLaunch = null;
	private static MenuDetectListener menuDetectListener = null;
	private static Shell mainShell = null;
	
	private static boolean noFluxing = false;
	private static boolean noCheckFdom = false;
	private static boolean dontCreateHome = false;
	private static boolean dontOpenStartPage;
	private static String debugFdom;
	private static String configFileOverride;
	private static String openVpnDirOverride;
	
	static Logger logger = null;	
	static EventLogger eventLogger = null;
	
	private static WatchdogTimer watchdogTimer = null;
	static NetworkMonitor networkMonitor = null;
	private static ConnectionManager connection = null;
	private static TrayController trayController = null;
	private static MenuItem connectMenuItem = null;
	
	private static CommandServer coreService;
	
	static {
		// The application name is set before new Display() runs, so the name is in place when the
		// display is created.
		Display.setAppName("drarania");
		dontOpenStartPage = false;
		debugFdom = null;
		configFileOverride = null;
		openVpnDirOverride = null;
		display = new Display();
	}
	
	static boolean isMainControllerSet() {
		if (mainController != null) {
			return true;
		}
		return false;
	}

	public static MainWindow getMainController() {
		return mainController;
	}
	
	public static void setMainShell(Shell shell) {
		Drarania.mainShell = shell;
	}

	/**
	 * Builds the controller lazily on the first call, using the main window's widgets, trayItem
	 * and connectMenuItem. That first call must come after main has created all three, and later
	 * calls return the same instance.
	 */
	public static TrayController getTrayController() {
		if (trayController == null) {
			trayController = new TrayController(mainController.getShell(), mainController.getStatusLabel(), mainController.getConnectButton(), trayItem, connectMenuItem, mainController.getConnectListener(), mainController.getDisconnectListener());
		}
		return trayController;
	}

	public static Shell getMainShell() {
		return mainShell;
	}

	/**
	 * A --connect-on-launch flag takes precedence over the configured setting. For example, with
	 * the flag given and auto-connect off in the configuration, this returns true.
	 */
	public static boolean isAutoConnect() {
		if (connectOnLaunch != null) {
			return connectOnLaunch;
		} else {
			return ConfigurationManager.getInstance().isAutoConnect();
		}
	}
	
	public final static String getVersion() {
		return Version.getVersion();
	}
	
	public static TrayItem getTrayItem() {
		return Drarania.trayItem;
	}
	
	public static IconLoader getResourceBundle() {
		return iconLoader;
	}
	
	/**
	 * Restores, activates and focuses the window only when it is hidden. In either case it queues
	 * disabling the tray's show-main-window item.
	 */
	public static void showMainWindow() {
		if (mainController.isHidden()) {
			mainController.showWindow(true);
			mainController.shell.setMinimized(false);
			mainController.shell.forceActive();
			mainController.shell.forceFocus();
		}
		setTrayMenuItemEnabled(iconLoader.getLocaleBundles().getTrayMenu("showmainwindow"), false);
	}
	
	/**
	 * Standard SWT loop: dispatch pending events and sleep when none are queued. An SWTException
	 * ends the loop early, and afterwards the display is disposed if it is still alive, with a
	 * failure there only logged.
	 */
	private static void runEventLoop() {
		if (!config.isStartOpen()) {
			setTrayMenuItemEnabled(iconLoader.getLocaleBundles().getTrayMenu("showmainwindow"), false);
		}
		while(!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (SWTException e) {
				logger.logError("Exception dispatching tray messages, likely shutting down.", e);
				break;
			}
		}
		if (!display.isDisposed()) {
			try {
				display.dispose();
			} catch (SWTException e) {
				logger.logError("Exception disposing of display, likely shutting down.", e);
			}
		}
	}
	
	/**
	 * Does nothing until main has created the main window.
	 */
	public static synchronized void abortActiveConnection() {
		if (!isMainControllerSet()) {
			return;
		}
		mainController.abortConnection();
	}

	public final static int getPlatform() {
		return Environment.getOsType();
	}
		
	/**
	 * Calls initialize first, so the first caller triggers the one-time setup.
	 */
	public static ConfigurationManager getConfig() {
		initialize();
		return config;
	}

	/**
	 * Queues a MenuItemEnabler with asyncExec, so it can be called from any thread and returns
	 * before the item changes. The item is named by its localized text. If the display is already
	 * disposed, the SWTException is logged instead.
	 */
	public static void setTrayMenuItemEnabled(String text, boolean enabled) {
		try {
			display.asyncExec(new MenuItemEnabler(text, enabled));
		} catch (SWTException e1) {
			logger.logError("SWTException running async thread, expect display was disposed.", e1);
		}
	}

	/**
	 * One-time setup. It picks the locale, loads icons and the localizer, and then fills in the
	 * configuration: the OpenVPN folder, online mode, domain filter and template patcher. It reads
	 * the option fields set by parseArguments, which is why main parses arguments before calling
	 * it.
	 */
	private static void initialize() {
		if (initialized == true)
			return;
		
		// platform 1: Linux
		if (Environment.getOsType() == 1) {
			try {
				System.out.println("Cleanup previous OpenVPN instances");
				// Runs the cleanup script from the working directory; exec starts it without
				// waiting for it to finish.
				Runtime.getRuntime().exec("sh ./cleanup");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		Locale currentLocale = Locale.getDefault();
		if (localeOverride != null) {
			// The whole --language value is used as the language code, for example "de" gives
			// German.
			currentLocale = new Locale(localeOverride);
		}
		iconLoader = new IconLoader(display, true);
		iconLoader.setResourceFolder("ui");
		localizer = Localizer.init(currentLocale);
		iconLoader.setLocalizer(localizer);
		config = ConfigurationManager.getInstance();
		// platform 2: Mac OS
		if(Environment.getOsType() == 2){
			// OpenVPN lives in the Resources folder next to the working directory
			String execPath = getCurrentDirectory();
			String slash = System.getProperty("file.separator");
			// On Mac OS this replaces any configured folder. For example, a working directory of
			// /a/b gives /a/b/./../Resources, which resolves to /a/Resources.
			config.setOpenVpnDir(execPath + slash + ".." + slash + "Resources");
		} else if (config.getOpenVpnDir() == null) {
			// On other platforms a configured folder is kept. Only when none is set is the
			// executable searched for, and its parent folder used. If the search finds nothing,
			// the folder stays unset.
			if (config.isDebugConsole()) {
				logger.logLine("openvpn folder was not set explicitly. Trying to guess for platform "+Environment.getOsType());
			}
			String pathToOpenVPN = ConfigurationManager.findOpenVpnPath();
			if (pathToOpenVPN != null) {
				config.setOpenVpnDir(new File(pathToOpenVPN).getParent());
				if (config.isDebugConsole()) {
					logger.logLine("It seems, that openvpn executable resides here: " + config.getOpenVpnDir());
				}
			} 
		}
		threadPool = new Hashtable();
		// --no-fluxing turns online mode off. The --debug-fdom value, or null, and the inverse of
		// --no-check-fdom are passed on to the configuration.
		config.setOnline(!noFluxing);
		config.setFilterSetting(debugFdom);
		config.noOp(!noCheckFdom);
		
		// The template patcher is installed only when the data folder holds drarania.ovpn.template
		// and either fluxing is on or a --debug-fdom value was given.
		if ((!noFluxing || debugFdom != null)
				&& new File(Environment.getDataPath() + System.getProperty("file.separator") + "drarania.ovpn.template").exists()) {
			config.setPatcher(new ConfigurationPatcher(Environment.getDataPath() + System.getProperty("file.separator") + "drarania.ovpn.template"));
		}
		
		if (config.isDebugConsole()) {
			logger.setStderrEnabled(true);
			logger.setTimestampsEnabled(true);
			logger.logLine("Debug mode on");
		}
		
		initialized = true;
	}
	
	/**
	 * Returns null until initialize has run.
	 */
	public synchronized static Hashtable getThreadPool() {
		return threadPool;
	}
	
	/**
	 * Long options map either to a short letter or to one of the codes 0xfb to 0xff, which have no
	 * short form. -O, -C and -A are not in the short-option string, so those settings come only
	 * from their long names. setOpterr(false) keeps Getopt from printing its own error messages.
	 */
	private static void parseArguments(String[] args) {
		LongOpt[] opts = new LongOpt[13];
		opts[0] = new LongOpt("help", LongOpt.NO_ARGUMENT, null, 'h');
		opts[1] = new LongOpt("language", LongOpt.REQUIRED_ARGUMENT, null, 'L');
		opts[2] = new LongOpt("no-updates", LongOpt.NO_ARGUMENT, null, 'N');
		opts[3] = new LongOpt("unbound-login", LongOpt.NO_ARGUMENT, null, 'U');
		opts[4] = new LongOpt("no-fluxing", LongOpt.NO_ARGUMENT, null, 0xff);
		opts[5] = new LongOpt("debug-fdom", LongOpt.REQUIRED_ARGUMENT, null, 'F');
		opts[6] = new LongOpt("openvpn-home", LongOpt.REQUIRED_ARGUMENT, null, 'O');
		opts[7] = new LongOpt("primary-openvpn-conf", LongOpt.REQUIRED_ARGUMENT, null, 'C');
		opts[8] = new LongOpt("dont-open-startpage", LongOpt.NO_ARGUMENT, null, 0xfb);
		opts[9] = new LongOpt("dont-create-home", LongOpt.REQUIRED_ARGUMENT, null, 0xfc);
		opts[10] = new LongOpt("fake-version", LongOpt.REQUIRED_ARGUMENT, null, 0xfd);
		opts[11] = new LongOpt("no-check-fdom", LongOpt.NO_ARGUMENT, null, 0xfe);
		opts[12] = new LongOpt("connect-on-launch", LongOpt.NO_ARGUMENT, null, 'A');
		Getopt parser = new Getopt("drarania", args, "hL:NUF:", opts);
		parser.setOpterr(false);
		int option;
		// getopt returns -1 once all options have been consumed, and switch cases not listed leave
		// the state unchanged.
		while ((option = parser.getopt()) != -1) {
			switch (option) {
				case ':':
					System.out.println("You need an argument for option " + (char)parser.getOptopt());
					break;
				case 'A':
					connectOnLaunch = true;
					break;
				case 'F':
					debugFdom = parser.getOptarg();
					break;
				case 'L':
					localeOverride = parser.getOptarg();
					break;
				case 'N':
					noUpdates = true;
					break;
				case 'O':
					openVpnDirOverride = parser.getOptarg();
					break;
				case 'C':
					configFileOverride = parser.getOptarg();
					break;
				case 0xfd: //--fake-version
					Version.setOverrideVersion(parser.getOptarg());
					break;
				case 0xfe: //--no-check-fdom
					noCheckFdom = true;
					break;
				case 0xff: // --no-fluxing
					noFluxing = true;
					break;
				case 0xfb: // --dont-open-startpage
					dontOpenStartPage = true;
					break;
				case 0xfc: // --dont-create-home
					dontCreateHome = true;
					break;
			}
		}
	}

	/**
	 * Opens the start page in the browser, unless --dont-open-startpage was given.
	 */
	public static void openStartPage() {
		if (!dontOpenStartPage) {
			BrowserLauncher.openURL("http://welcome.example");
		}
	}

	public static boolean isStartPageSuppressed() {
		return dontOpenStartPage;
	}

	public static String getHomeDirectory() {
		return Environment.getDataPath();
	}
	
	/**
	 * The path is not normalized, so it ends in the dot segment. For example, a working directory
	 * of /home/u gives /home/u/.
	 */
	public static String getCurrentDirectory() {
		return (new File(".")).getAbsolutePath();
	}

	public static Logger getLogger() {
		return logger;
	}
	
	public static ConnectionManager getConnection() {
		return connection;
	}
	
	/**
	 * Display.getCurrent is non-null only on a thread that owns a display. There the runnable runs
	 * at once; from any other thread it is queued asynchronously on the default display.
	 */
	public static void runOnUiThread(Runnable runnable) {
	    if (Display.getCurrent() != null) {
	    	runnable.run();
	    } else {
	    	Display.getDefault().asyncExec(runnable);
	    }
	}
	
	public static void main(String[] args) {
		// Installed first, so any thread that fails later during startup reports to
		// UncaughtExceptionLogger.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionLogger());
		if (System.getProperty("os.name").contains("Windows")) {
			// On Windows, user.home is replaced with USERPROFILE before any later step reads it.
			System.setProperty("user.home", System.getenv("USERPROFILE"));
		}
		logger = Logger.getInstance();
		logger.logLine("Drarania Client version "+getVersion());
		eventLogger = EventLogger.getInstance();
		eventLogger.log(new AppLaunchEvent());		
		
		System.out.println("pre-test system proxy, if any");
		// Tries each connectivity URL in order and only prints the outcome. A found proxy's host
		// and port are read back from ProxyIdentifier's static getters.
		for (int i = 0; i < ConnectivityUrls.checkUrls.length; i++) {
			System.out.println("trying target URL " + ConnectivityUrls.checkUrls[i]);
			try {
				if (ProxyIdentifier.detectProxy(ConnectivityUrls.checkUrls[i])) {
					System.out.println("ProxyIdentifier: got proxy " + ProxyIdentifier.getProxyHost() + ":" + ProxyIdentifier.getProxyPort());
				} else {
					System.out.println("target URL " + ConnectivityUrls.checkUrls[i] + ": either no proxy or target is blocked");
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}

		// Post-install update work runs before the arguments are parsed, so no command-line option
		// affects it.
		UpdateFinalizer finalizer = new UpdateFinalizer();
		finalizer.runPostInstall();
		parseArguments(args);
		HomeDirInitializer.init(dontCreateHome);
		// If another instance holds the lock, this one talks to it over a local socket. It waits
		// for a standalone ">" token, sends "show", and on a reply ending in "ok" sends "exit" and
		// quits the process.
		boolean locked = SingletonLock.acquire();
		if (!locked) {
			// another instance is running: ask it to show its window, then exit
			try {
				Socket clientSocket = new Socket(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 7600);
				InputStream in = clientSocket.getInputStream();
				OutputStream out = clientSocket.getOutputStream();

				Scanner scan = new Scanner(in);
				PrintWriter writer = new PrintWriter(out, true);
	
				boolean sentCommand = false;
				// Scanner splits on whitespace, so the prompt must arrive as its own ">" token to
				// be recognized.
				while (scan.hasNext()) {
					String token = scan.next();
					if (!sentCommand && token.equals(">")) {
						writer.println("show");
						sentCommand = true;
					} else if (sentCommand && token.endsWith("ok")) {
						writer.println("exit");
						writer.close();
						scan.close();
						clientSocket.close();
						System.exit(0);
					}
				}
				// Reached when the stream ends without an "ok" reply after "show"; startup then
				// continues in this process.
				clientSocket.close();
			} catch (UnknownHostException e) { 
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			// Auto-launch registration. A failure is logged and startup goes on.
			AutoLaunch autoLaunch = AutoLaunch.createDefault();
			autoLaunch.setCondition(new AutolaunchPromptImpl());
			autoLaunch.install();
		} catch (AutoLaunchException e1) {
			logger.logLine("Could not configure auto launch");
		}
		
		initialize();
		
		// The dump is always deleted. When the configuration allows it, it is reported as a crash
		// event and the diagnostic dialog is shown.
		File diagnosticDumpFile = new File(Environment.getDataPath(), "diagnostic.dump");
		 // The dump is removed on both branches, so it is handled on only one start.
		 if (diagnosticDumpFile.exists()) {
			 if (config.isShowDiagnosticDump()) {
				 eventLogger.log(new CrashEvent(diagnosticDumpFile));
				 diagnosticDumpFile.delete();
				 new DiagnosticDialog().open();
			 } else {
				 diagnosticDumpFile.delete();
			 }
		 }

		
		// Both overrides are applied after initialize has set its own values, and each override
		// logs the value it replaces.
		if (openVpnDirOverride != null) {
			logger.logLine("Override sys.openVPNDir (" + getConfig().getOpenVpnDir() + ") with new value: "+openVpnDirOverride);
			getConfig().setOpenVpnDirOverride(openVpnDirOverride);
		}
		if (configFileOverride != null) {
			logger.logLine("Override sys.configFile (" + getConfig().getConfigFile() + ") with new value: "+configFileOverride);
			getConfig().setConfigFileOverride(configFileOverride);
		}
		if (getConfig().isDebugConsole()) {
			// Arguments are joined with a trailing space each. For example, {"-N", "-L", "de"}
			// logs "-N -L de ".
			if(args.length != 0){
				String argum = "";
				for(int j=0; j<args.length; j++){
					argum += args[j]+" ";
				}
				logger.logLine("Invoked with following arguments: " + argum);
			}
		}
		final String os = "Platform: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch");
		logger.logLine(os);
		final Drarania app = new Drarania();

		// The connection manager receives the configuration before the down script runs. An
		// interrupted down script ends main before any window or tray exists.
		watchdogTimer = WatchdogTimer.getInstance();
		networkMonitor = NetworkMonitor.getInstance();
		connection = ConnectionManager.getInstance();
		connection.setConfig(getConfig());
        try {
			ConnectionManager.runDownScript();
		} catch (InterruptedException e2) {
			logger.logLine("Interrupted executing down script on start. Will exit.");
			return;
		}
		networkMonitor.addListener(new NetworkStateHandler());
		List checkers = new ArrayList();
		checkers.add(new OpenVpnChecker());
		checkers.add(new VpnConfigChecker());
		// Both checkers are handed to the window; runChecks is called on it only after the tray is
		// built.
		mainController = new MainWindow(display, checkers);
        shell = new Shell(display);
        Tray tray = display.getSystemTray();
        final TrayItem item = new TrayItem(tray, SWT.NONE);
        Drarania.trayItem = item;
        trayMenu = new Menu(shell, SWT.POP_UP);

        // setTrayMenuItemEnabled is later given the same localized text that is set on these
        // items.
        connectMenuItem = new MenuItem(Drarania.trayMenu, SWT.PUSH);
        connectMenuItem.setText(iconLoader.getLocaleBundles().getTrayMenu("connect"));
        connectMenuItem.addSelectionListener(new ConnectToggleListener(app));
        
        MenuItem miShow = new MenuItem(Drarania.trayMenu, SWT.PUSH);
        miShow.setText(iconLoader.getLocaleBundles().getTrayMenu("showmainwindow"));
        miShow.addSelectionListener(new ShowWindowSelectionListener(app));
        
        // Dev mode adds items that send SIGUSR1 and trigger a crash, placed between the show item
        // and the settings group.
        if (Environment.isDevMode()) {
        	new MenuItem(trayMenu, SWT.SEPARATOR);
        	
        	MenuItem miPid = new MenuItem(trayMenu, SWT.PUSH);
            miPid.setText(iconLoader.getLocaleBundles().getTrayMenu("send.sigusr1"));
            miPid.addSelectionListener(new SigUsr1Listener(app));

            MenuItem miCrash = new MenuItem(trayMenu, SWT.PUSH);
            miCrash.setText(iconLoader.getLocaleBundles().getTrayMenu("trigger.npe"));
            miCrash.addSelectionListener(new CrashTestListener(app));

        }
        new MenuItem(trayMenu, SWT.SEPARATOR);
        MenuItem miSettings = new MenuItem(Drarania.trayMenu, SWT.PUSH);
        miSettings.setText(iconLoader.getLocaleBundles().getTrayMenu("settings"));
        miSettings.addSelectionListener(new SettingsListener(app));

        MenuItem miConnectivity = new MenuItem(Drarania.trayMenu, SWT.PUSH);
        miConnectivity.setText(iconLoader.getLocaleBundles().getTrayMenu("vpntest"));
        miConnectivity.addSelectionListener(new VpnTestListener(app));
        
        new MenuItem(Drarania.trayMenu, SWT.SEPARATOR);
        MenuItem miSupport = new MenuItem(Drarania.trayMenu, SWT.PUSH);
        miSupport.setText(iconLoader.getLocaleBundles().getTrayMenu("support"));
        miSupport.addSelectionListener(new SupportListener(app));
        
        MenuItem miAbout = new MenuItem(Drarania.trayMenu, SWT.PUSH);
        miAbout.setText(iconLoader.getLocaleBundles().getTrayMenu("about"));
        miAbout.addSelectionListener(new AboutListener(app));

        new MenuItem(trayMenu, SWT.SEPARATOR);
        MenuItem miExit = new MenuItem(Drarania.trayMenu, SWT.PUSH);
        miExit.setText(iconLoader.getLocaleBundles().getTrayMenu("quit"));
        miExit.addSelectionListener(new ExitSelectionListener(app));

        // double click on the tray icon
        item.addListener(SWT.DefaultSelection, new ShowWindowListener(app));
        // A menu-detect event opens trayMenu through TrayMenuListener, and a plain selection of
        // the icon goes to ForwardSelectionListener.
        menuDetectListener = new TrayMenuListener(app, trayMenu);
        item.addMenuDetectListener(menuDetectListener);
    	item.addSelectionListener(new ForwardSelectionListener(app));
        // Checkers run once the window and tray exist, so a failing one shows the ERROR state.
        getTrayController().setTrayIcon("sf.disconnected");
        mainController.runChecks();
        
        setTrayMenuItemEnabled(iconLoader.getLocaleBundles().getTrayMenu("showmainwindow"), false);
        showAndAutoConnect();
        
    	// platform 2: Mac OS
    	if (Environment.getOsType() == 2) {
			// Hooks the Mac application menu's quit, about and preferences entries to this
			// client's listeners.
			CocoaUIEnhancer cocoaUiEnhancer = new CocoaUIEnhancer("drarania");
			logger.logLine("CocoaUIEnhancer initialized");
			cocoaUiEnhancer.hookApplicationMenu(display, new QuitListener(), new AppMenuAboutListener(), new PreferencesListener());
		}
        // All commands are registered before start is called.
        coreService = CommandServer.getInstance();
        coreService.addCommand(new ThreadDumpCommand());
        coreService.addCommand(new ShowCommand());
        coreService.addCommand(new ShutdownCommand());
        coreService.addCommand(new ResetConnectionCommand());
        coreService.start();
        
        // Blocks until the tray shell is disposed. The icon loader is then released and the
        // watchdog and network monitor are stopped.
        runEventLoop();
		iconLoader.dispose();
		watchdogTimer.stop();
		networkMonitor.stop();
	}
	
	public static Thread.UncaughtExceptionHandler getDefaultUncaughtExceptionHandler() {
		return Thread.getDefaultUncaughtExceptionHandler();
	}
	
	/**
	 * Unlike showMainWindow on its own, this un-minimizes and activates the window even when it
	 * was not hidden. Auto-connect then starts through the main window's connect thread.
	 */
	public static void showAndAutoConnect() {
        showMainWindow();
        Drarania.mainController.shell.setMinimized(false);
        Drarania.mainController.shell.forceActive();
        if (isAutoConnect()) {
        	mainController.startConnectThread();
        }
	}
	
	/**
	 * watchdogTimer is null until main creates it, so listeners can be added only after that
	 * point.
	 */
	public static void addTickListener(TickListener client) {
		watchdogTimer.addListener(client);
	}
	
	/**
	 * Same precondition as addTickListener; DisconnectThread uses this to stop the main window's
	 * poll task.
	 */
	public static void removeTickListener(TickListener client) {
		watchdogTimer.removeListener(client);
	}

	public static NetworkMonitor getNetworkMonitor() {
		return Drarania.networkMonitor;
	}

	public static boolean isNoUpdates() {
		return Drarania.noUpdates;
	}

	// opens the tray menu at the mouse position
	void showMenuAtCursor(Display display, Menu menu) {
		Point cursorLocation = display.getCursorLocation();
		menu.setLocation(cursorLocation.x, cursorLocation.y);
		menu.setVisible(true);
	}

}
