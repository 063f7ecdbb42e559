/*
 * Starts, watches and stops an external OpenVPN process for the application. connect() loads the
 * server connection settings. startOpenVpn() then detects a system proxy, decrypts and rewrites
 * the stored config into a temporary file, and picks a free loopback management port. It launches
 * OpenVPN and reads its output until it reports success, a known error or its end. A
 * ConnectionStateHolder shared with other threads holds states such as IN_PROGRESS, ALIVE,
 * SHUTTING_DOWN, SHOULD_STOP and HANDLED_ON_RESTART, and these decide how onProcessExited reacts:
 * report a stored error, report an unexpected drop, restart a live connection, or record a normal
 * exit. A config with a <connection> block needs connectionConfig, which only connect() sets, so
 * connect() must run before startOpenVpn(); status listeners learn of changes through "connected",
 * "unconnected" and "error" ChangeEvents.
 */
package drarania.connection;

import core.CommandServer;
import core.ProcessLock;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Display;

import drarania.ConnectivityUrls;
import drarania.MainWindow;
import drarania.Drarania;
import drarania.config.ConfigurationManager;
import drarania.config.ProxyCredentials;
import drarania.connection.config.ConfigList;
import drarania.connection.errorhandling.ErrorCode;
import drarania.connection.errorhandling.ErrorHandlerImpl;
import drarania.connection.preflight.ConfigException;
import drarania.connection.preflight.ServerConfigManager;
import drarania.event.ChangeEvent;
import drarania.event.ChangeListener;
import drarania.event.EventManager;
import drarania.session.filtering.FilterException;
import drarania.session.filtering.FilterManagement;
import drarania.session.filtering.FilterManagementImpl;
import drarania.util.Environment;
import drarania.util.Logger;
import drarania.util.POSIX;
import drarania.util.PasswordCipher;
import drarania.util.ProcessException;
import drarania.util.ProcessUtility;
import drarania.util.UpdateChecker;
import drarania.util.bootstrap.EventLogger;
import drarania.util.bootstrap.OpenVpnRecoverEvent;
import drarania.util.bootstrap.StartConnectEvent;
import drarania.util.messages.Localizer;
import drarania.util.proxy.ProxyIdentifier;

/**
 * Controls the OpenVPN process.
 * <p>
 * This class is a Singleton and should be referenced using
 * {@link #getInstance()}.
 */
public final class ConnectionManager
{
	static final Logger log = Logger.getInstance();
	/**
	 * Receives bootstrap events, here StartConnectEvent on each connect() call and
	 * OpenVpnRecoverEvent when a live connection drops.
	 */
	static final EventLogger dispatcher = EventLogger.getInstance();
	/**
	 * Created eagerly, so the constructor's registration of StatusCommand with CommandServer
	 * happens once, at class load.
	 */
	private static ConnectionManager instance = new ConnectionManager  ();
	/**
	 * When this lock is busy, connect() returns before doing anything else.
	 */
	private static ProcessLock processLock = new ProcessLock();

	/**
	 * The running OpenVPN process, or null. onProcessExited compares against it by identity, so
	 * exits of a replaced or discarded process are ignored.
	 */
	private Process process = null;
	private ConfigurationManager config = null;
	private EventManager statusNotifier = new EventManager();
	/**
	 * Stays null until OpenVPN prints that its management socket is listening; shutdownProcess
	 * checks for null before using it.
	 */
	private ManagementClient managementClient = null;
	/**
	 * The rewritten temporary config passed to OpenVPN; it is deleted once OpenVPN reports
	 * initialization completed.
	 */
	private File configFile = null;
	/**
	 * Set by suppressRecovery and cleared by resumeRecovery; canRecover returns its negation.
	 */
	private boolean paused = false;
	/**
	 * Proxy found by detection at the start of startOpenVpn, both null when none was found;
	 * writeProxyConfig reads them only in "auto" proxy mode.
	 */
	private String proxyHost = null;
	private String proxyPort = null;

	private static final ErrorHandlerImpl errorHandler = ErrorHandlerImpl.createDefault();
	/**
	 * Cleared before each launch and set when an output line matches a known error;
	 * onProcessExited checks it before any other case.
	 */
	private ErrorCode lastError = null;

	/**
	 * Last address (with port if given) taken from OpenVPN's "Initial packet from" line; connect()
	 * clears it.
	 */
	private String remoteAddress = null;
	public String remoteHost = null;
	private Lock lock = new ReentrantLock();
	/**
	 * Created on demand by createCondition and dropped after one signal, so awaitCondition returns
	 * at once while no condition exists.
	 */
	private Condition condition = null;

	final ConnectionStateHolder stateMachine = new ConnectionStateHolder(this);
	boolean restoring = false;

    private String workingDirectory = null;

    /**
     * Loaded by connect(); its text replaces the <connection> block when the config is rewritten.
     */
    private ConfigList connectionConfig = null;

    /**
     * Reset to 0 in onConnected each time OpenVPN reports a completed connection.
     */
    int retryCount = 0;

    /**
     * Each call replaces the condition, so threads already waiting on an earlier one are not woken
     * by the next signalCondition.
     */
    public final void createCondition()
    {
        condition = lock.newCondition();
    }

    public final void acquireLock()
    {
        lock.lock();
    }

    /**
     * The caller must hold the lock from acquireLock, as Condition.await requires; await releases
     * it while waiting and takes it back before returning.
     */
    public final void awaitCondition() throws InterruptedException {
        if (condition != null)
        {
            condition.await();
        }
    }

    /**
     * Wakes at most one waiter and then discards the condition; until createCondition runs again,
     * later awaits do not block and later signals do nothing. The lock must be held.
     */
    public final void signalCondition()
    {
        if (condition != null)
        {
            condition.signal();
            condition = null;
        }
    }

    public final void releaseLock()
    {
        lock.unlock();
    }

    /**
     * Null until an "Initial packet from" line has been read after the last connect().
     */
    public final String getRemoteAddress()
    {
        return remoteAddress;
    }

	/**
	 * Creates a new instance of ConnectionManager.
	 */
	private ConnectionManager()
	{
        // Captured once; on Windows it is where the openvpn executable is looked for when no
        // OpenVPN directory is configured.
        this.workingDirectory = Environment.getCurrentDirectory();
		CommandServer.getInstance().addCommand(new StatusCommand(this));
		log.logLine("Set application working directory to: " + workingDirectory);
	}

	/**
	 * Returns <code>true</code> if a connection is already in progress.
	 * <p>
	 * Note: connection initiation may take some time. Even when connection
	 * initiation is completed, this doesn't mean the VPN tunnel is alive. E.g.
	 * if the process was started, but authentication is still going on, in this
	 * case this method will return <code>true</code>.
	 * @return <code>true</code> if in progress, <code>false</code> otherwise.
	 */
	public final synchronized boolean isInProgress()
	{
		return stateMachine.isIn(ConnectionState.IN_PROGRESS);
	}

	/**
	 * Returns <code>true</code> if the VPN tunnel is alive.
	 * @return <code>true</code> if alive, <code>false</code> otherwise.
	 */
	public final synchronized boolean isAlive()
	{
		return stateMachine.isIn(ConnectionState.ALIVE);
	}

	/**
	 * Notifies the registered status listeners of an event related to the
	 * connection status, like CONNECTED, UNCONNECTED.
	 *
	 * @param e The event to post.
	 */
	public final void postStatusEvent(ChangeEvent e)
	{
		statusNotifier.notifyListeners(e);
	}

	/**
	 * Clears the notifier first, so only the newest listener gets events; with the debug console
	 * on, the caller's stack is logged.
	 */
	public final void setStatusListener(ChangeListener l)
	{
		// replaces any previously registered listener
		statusNotifier.clearAll();
		if (Drarania.getConfig().isDebugConsole())
			Logger.logWithBacktrace(this);
		statusNotifier.addListener(l);
	}

	public final void removeStatusListener(ChangeListener l)
	{
		if (Drarania.getConfig().isDebugConsole())
			Logger.logWithBacktrace(this);
		statusNotifier.removeListener(l);
	}

	/**
	 * Sets the configuration object for the class to use.
	 */
	public final void setConfig(ConfigurationManager config)
	{
		this.config = config;
	}

	/**
	 * @return Returns the single instance of this class.
	 */
	public static ConnectionManager getInstance() {
		return instance;
	}

	/**
	 * A successful TCP connect to loopback within 200 ms means something already listens, so the
	 * port counts as taken. Any IOException, such as refusal or timeout, counts as free. The
	 * socket is closed in every case.
	 */
	private static boolean isPortFree(short port)
	{
		Socket socket = new Socket();
		InetSocketAddress endPoint =
			new InetSocketAddress("127.0.0.1",	port);

		try
		{
			socket.connect(endPoint, 200);
			return false;
		}
		catch (IOException ignored)
		{
			return true;
		}
		finally
		{
			try { socket.close(); } catch (IOException ign) {}
		}
	}

	/**
	 * Returns silently when the process lock is busy or a connection is already IN_PROGRESS. The
	 * StartConnectEvent is logged before the IN_PROGRESS check, so ignored calls still log it.
	 * This only loads settings; the process is started by startOpenVpn.
	 */
	public final void connect() throws ConfigException
	{
		Logger.logWithBacktrace(this);
        if (processLock.busy())
        {
            log.logLine("plock is aready held ["+processLock.getName() + "]");
            return;
        }

		dispatcher.log(new StartConnectEvent());

		if (stateMachine.isIn(ConnectionState.IN_PROGRESS))
		{
			log.logLine("Connection already in progress. Ignoring.");
			return;
		}

        remoteAddress = null;
        remoteHost = null;

        connectionConfig = new ServerConfigManager().loadConfig();
	}

    /**
	 * Starts the OpenVPN process.
	 */
	@SuppressWarnings("all")
	public final void startOpenVpn()
	{
        // Set first so that connect() calls arriving during the launch are ignored.
        stateMachine.setState(ConnectionState.IN_PROGRESS);
		try
		{
			log.logLine("detecting system proxy if any");
			proxyHost = null;
			proxyPort = null;
			// Check URLs are tried in order and the first one that yields a proxy wins; if none
			// does, proxyHost stays null and "auto" mode writes no proxy line.
			for (int i = 0; i < ConnectivityUrls.checkUrls.length; i++)
			{
				log.logLine("trying target URL " + ConnectivityUrls.checkUrls[i]);
				if (ProxyIdentifier.detectProxy(ConnectivityUrls.checkUrls[i]))
				{
					log.logLine("ProxyIdentifier: got proxy " + ProxyIdentifier.getProxyHost() + ":" + ProxyIdentifier.getProxyPort());
					proxyHost = ProxyIdentifier.getProxyHost();
					proxyPort = String.valueOf(ProxyIdentifier.getProxyPort());
					break;
				}
				else
				{
					log.logLine("target URL " + ConnectivityUrls.checkUrls[i] + ": either no proxy or target is blocked");
				}
			}
		}
		catch (URISyntaxException use)
		{
			// A malformed URL ends detection for all remaining URLs; the launch still goes on.
			log.logThrowable(use);
		}
		List<String> args = new LinkedList<String>();

		// A configured, existing OpenVPN directory is used, with a separator added when missing:
		// "C:\ovpn" gives "C:\ovpn\openvpn". Otherwise Windows uses the working directory, and
		// other systems keep the bare name.
		String filename = "openvpn";
		String openvpnDir = Drarania.getConfig().getOpenVpnDir();
		if (openvpnDir != null && new File(openvpnDir).exists())
		{
			if (!openvpnDir.endsWith(System.getProperty("file.separator")))
			{
				filename = openvpnDir + System.getProperty("file.separator") + filename;
			}
			else
			{
				filename = Drarania.getConfig().getOpenVpnDir() + filename;
			}
		}
		else
		{
			// 0: Windows
			if (Environment.getOsType() == 0)
			{
				filename = workingDirectory + System.getProperty("file.separator") + filename;
			}
		}

		String escapedExecutable = quoteArgument(filename);
		String configFileArg = Drarania.getConfig().getConfigFile();
		// Falls back to the default config name when none is set or the file is missing from the
		// data path, and stores that choice in the configuration.
		if (configFileArg == null || (!new File(Environment.getDataPath(), configFileArg).exists()))
		{
			configFileArg = "spotfluxm.ovpn.spf";
			Drarania.getConfig().setConfigFile(configFileArg);
		}
		// The result is either a decrypted temporary copy or the stored file itself;
		// writeProxyConfig deletes only the former.
		configFile = decryptConfig(new File(Environment.getDataPath(), configFileArg));

		try
		{
			// Writes a second temporary file with proxy, resolv-retry and connection settings; an
			// IOException abandons the launch before any process starts.
			configFile = writeProxyConfig(configFile);
		}
		catch (IOException ex)
		{
			Drarania.getLogger().logLine("Could not modify config file as required: " + ex.getMessage());
			return;
		}

		Drarania.getLogger().logLine("Trying configuration: " + configFile.getAbsolutePath());
		args.add(escapedExecutable);
		args.add("--config");
		args.add(quoteArgument(configFile.getName()));

		// nextInt(11001) yields 0 to 11000, so ports run from 9000 to 20000; a draw of 1234 gives
		// 10234, which fits in a short. Draws repeat until isPortFree accepts one.
		while (true)
		{
			short portToTry = (short) (9000 + new Random().nextInt(11001));
			if (isPortFree(portToTry))
			{
				config.setManagementPort(portToTry);
				break;
			}
		}

		// Level 2 lets OpenVPN run the external --up and --down scripts added below.
		args.add("--script-security");
		args.add("2");
		args.add("--verb");
		args.add("" + config.getVerbosityLevel());
		args.add("--tmp-dir");
		args.add(Environment.getDataPath());

		String prepareScriptPath = null;
		String upScriptPath = null;
		String downScriptPath = null;

		//If configured, run the prepare/up/down scripts that disable DHCP
		if (ConfigurationManager.getInstance().isDhcpDisabled())
		{
			log.logLine("Will disable DHCP.");

			prepareScriptPath = findScriptPath("prepare");
			upScriptPath = findScriptPath("up");

			downScriptPath = findScriptPath("down");

			if (upScriptPath != null)
			{
				args.add("--up");
				args.add(upScriptPath);
			}

			if (downScriptPath != null)
			{
				args.add("--down");
				args.add(downScriptPath);
			}
		}
		else
		{
			log.logLine("Not disabling dhcp");
		}

		// The management interface listens only on loopback at the chosen port.
		// --management-query-passwords makes OpenVPN ask for credentials over that interface,
		// which ManagementClient connects to.
		args.add("--management");
		args.add("127.0.0.1");
		args.add("" + config.getManagementPort());
		args.add("--management-query-passwords");

		Drarania.getLogger().logLine(
				"OpenVPN executable: "
				+ escapedExecutable
				+ " (" + Drarania.getConfig().getOpenVpnDir() + ")");

		if (Drarania.getConfig().isDebugOpenVpn())
			Drarania.getLogger().logLine("Trying out: " + args);

		try
		{
			// The process starts while the working directory is the home directory, so the bare
			// config name given to --config resolves there. The previous directory is restored
			// right after the launch.
			String savedDir = POSIX.getcwd();
			Drarania.getLogger().logLine("POSIX.getcwd(): " + savedDir);	
			POSIX.chdir(Drarania.getHomeDirectory());

			if (prepareScriptPath != null)
				ProcessUtility.startProcess(new String[] { prepareScriptPath }, null, "prep", "prep (ERR)");

			lastError = null;
			// An earlier process is dropped from the field before being destroyed, so its exit
			// fails the identity check in onProcessExited and is ignored.
			if (process != null)
			{
				log.logLine("Found an existing openvpn process, will destroy.");

				Process oldProcess = process;
				process = null;
				if (oldProcess != null)
					oldProcess.destroy();

			}

			process = Runtime.getRuntime().exec(
					args.toArray(new String[args.size()]));

			ProcessWatcher watcher = new ProcessWatcher(process, this);
			Thread thread = new Thread(watcher);
			thread.setName("ovpnmon");
			thread.start();

			Drarania.getLogger().logLine(
                    "Reverting back to " + savedDir + " from " + POSIX.getcwd());
			POSIX.chdir(savedDir);

            MainWindow.setStateConnecting();

			if (process != null)
			{
				InputStreamReader reader =
                        new InputStreamReader(this.process.getInputStream());

				BufferedReader inputReader = new BufferedReader(reader);

				try
				{
					String line;

					// Other threads end this loop by setting SHOULD_STOP (shutdownProcess) or
					// HANDLED_ON_RESTART (invalidate); the state is checked only between lines, so
					// a blocked readLine is not cut short.
					while (!stateMachine.isIn(ConnectionState.SHOULD_STOP) && !stateMachine.isIn(ConnectionState.HANDLED_ON_RESTART))
					{
						line = inputReader.readLine();

						// End of output returns at once and skips the cleanup after the loop.
						if (line == null)
                            return;

						// Timestamps are switched off so OpenVPN's own lines are logged exactly as
						// printed.
						Drarania.getLogger().setTimestampsEnabled(false);
						Drarania.getLogger().writeLine(line);
						Drarania.getLogger().setTimestampsEnabled(true);

						//TUN/TAP not available on Windows 6.2: open the
						//network connections panel and retry
						if (line.indexOf("Waiting for TUN/TAP interface to come up...") != -1 &&
								Environment.getOsType() == 0 &&
								"6.2".equals(System.getProperty("os.version")))
						{
							log.logLine(
								"TUN/TAP is not available, displaying control panel window and retrying.");
							Runtime.getRuntime().exec(
								"cmd.exe /c start /min c:\\windows\\system32\\control.exe ncpa.cpl",
								null, null);

							try
							{
								Thread.sleep(1000);
							}
							catch (InterruptedException ignored)
							{
								log.logLine("Interrupted waiting for ncpa");
							}

							RetryConnectThread retryThread =
									new RetryConnectThread(this);
							retryThread.start();
						}

						// The management client is created only now, when the socket accepts
						// connections, and is started only if its connect succeeds; continue skips
						// the error checks for this line.
						if (line.indexOf("MANAGEMENT: TCP Socket listening") != -1)
						{
							managementClient = new ManagementClient(
								process, config.getManagementPort());

							managementClient.setEventHandler(new ConnectionEventHandler(this));
							if (managementClient.connect())
                                managementClient.start();
							continue;
						}

						// Every dotted four-number group in the line, with an optional port, is
						// matched, and the last match is kept as remoteAddress.
						if (line.indexOf("Initial packet from ") != -1)
						{
							// remember the server address reported by openvpn
							String regex = "\\d{1,3}(?:\\.\\d{1,3}){3}(?::\\d{1,5})?";
							Pattern pattern = Pattern.compile(regex);
							Matcher matcher = pattern.matcher(line);

							while (matcher.find())
								remoteAddress = matcher.group();
							continue;
						}

						// After a 500 ms pause the connection is marked alive. The decrypted
						// temporary config is then deleted because OpenVPN has already read it, and
						// a drainer goes on reading the output, so OpenVPN never stalls on a full pipe.
						if (line.indexOf("Initialization Sequence Completed") != -1)
						{
							Drarania.getLogger().logLine(
								"ConnectionManager: openvpn reported: "
								+ "Initialization sequence completed successfully.");
							try { Thread.sleep(500); }
							catch (InterruptedException ignored) {}
							onConnected();
							configFile.delete();
							ProcessOutputReader drainer = new ProcessOutputReader("output_drainer", process);
							drainer.setDaemon(true);
							drainer.start();
							return;
						}

						// A known error is stored and reading stops; onProcessExited later turns
						// lastError into an ERROR state and a localized message.
						ErrorCode errorCode = errorHandler.findError(line);
						if (errorCode != null)
						{
							lastError = errorCode;
							return;
						}

						// Option errors and exit notices also stop reading, but without setting
						// lastError.
						if (line.indexOf("Options error") != -1
							|| line.indexOf("Exiting") != -1)
						{
							return;
						}
					}

					// Reached only through a stop state. Unless a reconnect is aborting this
					// connection, the process is destroyed, the readers are closed, the state
					// becomes DISCONNECTED and "unconnected" is posted.
					if (!Drarania.getMainController().isAborting())
					{
						if (process != null) process.destroy();
						inputReader.close();
						reader.close();
						stateMachine.setState(
							ConnectionState.DISCONNECTED);

						postStatusEvent(new ChangeEvent("unconnected"));
					}
					else Drarania.getLogger().logLine(
						"OpenVPN logging ended, but connection recovering, ignore.");
				}
				catch (IOException ex)
				{
					Drarania.getLogger().logError("Caught IOException in IOStreams.start().", ex);
				}
			}
		}
		catch (IOException ex)
		{
			Drarania.getLogger().logError("openvpn process died: " + ex.getMessage(), ex);

			Drarania.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
			stateMachine.setState(
				ConnectionState.ERROR);
			ex.printStackTrace();

            Drarania.getMainController().setErrorState(Drarania.getResourceBundle()
                    .getLocaleBundles().getError("connect"), 0, true);
		}
	}

	/**
	 * Runs the down script in the data directory and waits for it to finish. A missing script is
	 * skipped, and IO or process failures are only logged.
	 */
	public static void runDownScript() throws InterruptedException
	{
		String downScriptPath = findScriptPath("down");

		if (downScriptPath == null)
            return;

		try
		{
			ProcessUtility.executeAndWait(new String[] { downScriptPath }, new File(Environment.getDataPath()));
		}
		catch (IOException e)
		{
			log.logLine("Error running down script " + downScriptPath + " :" + e.getMessage()); //$NON-NLS-2$
		}
		catch (ProcessException pe)
		{
			log.logLine("Error running down script " + downScriptPath + " :" + pe.getMessage()); //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * Looks up the platform specific script with the given name in the lib
	 * directory and returns its quoted path, or <code>null</code> if it
	 * doesn't exist.
	 */
	private static String findScriptPath(String name)
	{
		String platform = null;
		String extension = null;
		switch (Environment.getOsType())
		{
			case 0:
				platform = "win";
				extension = "exe";
				break;
			case 2:
				if (Environment.isNewerVersion(System.getProperty("os.version"), "10.8"))
				{
					platform = "osx-lion";
				}
				else
				{
					platform = "osx";
				}
				extension = "sh";
				break;
			default:
				break;
		}

		File libDir = new File(Environment.getCurrentDirectory() + System.getProperty("file.separator") + "lib"
				+ System.getProperty("file.separator"));
		File script = new File(libDir, platform + "-" + name + "." + extension);
		if (script.exists())
		{
			return quoteArgument(script.getAbsolutePath());
		}
		return null;
	}

	/**
	 * Repeated calls while already SHUTTING_DOWN do nothing. The process itself is not stopped
	 * here; shutdownProcess does that.
	 */
	public final void disconnect()
	{
		if (!stateMachine.isIn(ConnectionState.SHUTTING_DOWN))
		{
			stateMachine.setState(ConnectionState.SHUTTING_DOWN);
			postStatusEvent(new ChangeEvent("unconnected"));
            MainWindow.setStateDisconnected();
		}
	}

	/**
	 * Checks run in a fixed order. A stale sender is ignored, and Windows runs the down script
	 * unless shutting down. Then a stored error wins, next an unexpected drop while IN_PROGRESS
	 * (unless aborting), then a drop of a live connection, which shuts down, logs a recover event
	 * with the buffered log and reconnects in abort mode. Anything else is a normal exit.
	 */
	public final void onProcessExited(Process sender, int exitCode)
	{
		if (process != sender)
		{
			log.logLine("OpenVPN process exited, but already discarded");
			return;
		}

		if (!stateMachine.isIn(ConnectionState.SHUTTING_DOWN))
		{
			if (Environment.getOsType() == 0)
			{
				try
				{
					runDownScript ();
				}
				catch (InterruptedException ex)
				{
					ex.printStackTrace();
				}
			}
		}

		if (lastError != null)
		{
			stateMachine.setState(ConnectionState.ERROR);
			Drarania.getMainController().setErrorState(
					Localizer.getInstance().getError(
					"error.heading", lastError.getCode())
					+ "\n"
					+ Localizer.getInstance().getError
					        (lastError.getMessage()),
					lastError.getCode(), false);
			return;
		}
        else if (!Drarania.getMainController().isAborting() && stateMachine.isIn(ConnectionState.IN_PROGRESS))
		{
			log.logLine(
				"Did not expect OpenVPN process to drop. Notify user");
			shutdownProcess();
			stateMachine.setState(ConnectionState.ERROR);
			postStatusEvent(new ChangeEvent("error"));
			Drarania.getMainController().reportError("Unexpected connection error");
		}
		else if (stateMachine.isIn(ConnectionState.ALIVE))
		{
			MainWindow.showAsyncMessage("Connection Recovering",
                    "Drarania has encountered a connection error and is recovering.", 10);
			shutdownProcess();
			OpenVpnRecoverEvent evt = new OpenVpnRecoverEvent(
					exitCode, remoteAddress, remoteHost);
			evt.putField("OpenVPNLog", Logger.drainBuffer());
			dispatcher.log(evt);
			Drarania.getMainController().setAborting();
			Drarania.getMainController().onConnectPressed();
		}
		else
		{
			log.logLine("OpenVPN exited as expected");
			stateMachine.setState(
				ConnectionState.DISCONNECTED);
		}
	}

	/**
	 * Returns this object's internal {@link #process} object or <code>null</code> if
	 * the {@link #startOpenVpn()} wasn't invoked, or there is something else wrong.
	 */
	public final Process getProcess()
	{
		return process;
	}

	/**
	 * Writes proxy and resolv-retry settings into the config file that is used by
	 * OpenVPN. The proxy line has the form
	 * "http-proxy PROXYIP PROXYPORT [AUTH_FILE]" where IP and PORT are taken
	 * from Drarania.getConfig() or the detected system proxy.
	 */
	@SuppressWarnings("resource")
	private File writeProxyConfig(File original) throws IOException
    {
        String proxyMode = Drarania.getConfig().getProxy();

        String proxyConfig = null;

        // A null or "none" mode writes no proxy line. "auto" uses the detected proxy, and "custom"
        // uses the configured address and port.
        if (proxyMode != null && !proxyMode.equals("none"))
        {
            if (proxyMode.equals("auto"))
            {
                if (proxyHost == null)
                {
                    log.logLine("auto proxy on, but no usable proxies found. passing by.");
                }
                else
				{
					String proxy = proxyHost + " " + proxyPort;
					log.logLine("auto proxy on, found proxy address " + proxy);
					proxyConfig = "http-proxy " + proxy + "\n";
				}
            }
            else if (proxyMode.equals("custom"))
            {
                proxyConfig = "http-proxy " + Drarania.getConfig().getProxyAddress()
                        + " " + Drarania.getConfig().getProxyPort();

                // With "file" auth, a temporary credentials copy is appended as a quoted path with
                // backslashes doubled: C:\tmp\creds gives http-proxy host 8080 "C:\\tmp\\creds".
                if (Drarania.getConfig().getProxyAuth().equals("file"))
                {
                    try
                    {
                        File creds = ProxyCredentials.createTempCopy();
                        String filepath = creds.getAbsolutePath().replace("\\", "\\\\");
                        proxyConfig = proxyConfig + " \"" + filepath + "\"";
                    }
                    catch (IOException ex)
                    {
                        // An IOException is rethrown so startOpenVpn abandons the launch; other
                        // failures are logged and the proxy line is kept without credentials.
                        throw ex;
                    }
                    catch (Exception ex)
                    {
                        log.logLine("Could not generate proxy config file: " + ex.getMessage());
                    }
                }
                proxyConfig = proxyConfig + "\n";
            }
        }

        String resolvConfLine;
        // A resolv-retry value of -1 falls back to "resolv-retry 3". Any other value is used directly, e.g. 5
        // gives "resolv-retry 5". If a proxy line exists, it comes first.
        if (Drarania.getConfig().getResolvRetry() == -1)
        {
            if (proxyConfig == null)
            {
                resolvConfLine = "resolv-retry 3\n";
            }
            else
            {
                proxyConfig = proxyConfig + "resolv-retry 3\n";
                resolvConfLine = proxyConfig;
            }
        }
        else
        {
            if (proxyConfig == null)
            {
                proxyConfig = "resolv-retry " + Drarania.getConfig().getResolvRetry() + "\n";
            }
            else
            {
                proxyConfig = proxyConfig + "resolv-retry "
                        + Drarania.getConfig().getResolvRetry() + "\n";
            }

            resolvConfLine = proxyConfig;
        }

        // On Windows a "win-sys env" line is appended after the resolv-retry settings.
        if (Environment.getOsType() == 0 && resolvConfLine != null)
            resolvConfLine += "win-sys env\n";

        File dest = createTempConfig();
        BufferedReader reader =
                new BufferedReader(new FileReader(original));

        BufferedWriter writer = new BufferedWriter(new FileWriter(dest));

        // Lines outside a connection block are copied. A line containing <connection> is replaced
        // by the proxy and resolv-retry lines and then connectionConfig's text, and every line up
        // to the one containing </connection> is dropped, including the marker lines themselves.
        String line = null;
        boolean inConnectionBlock = false;
        while ((line = reader.readLine()) != null)
        {
            if (!inConnectionBlock)
            {
                if (line.contains("<connection>"))
                {
                    if (resolvConfLine != null)
                    {
                        writer.write(resolvConfLine);
                        if (!resolvConfLine.endsWith("\n"))
                            writer.write("\n");
                    }
                    writer.write(connectionConfig.toString());
                    inConnectionBlock = true;
                }
                else
                {
                    writer.write(line + "\n");
                }
            }
            else
            {
                if (line.contains("</connection>"))
                    inConnectionBlock = false;
            }
        }

        reader.close();
        writer.close();

        // Only a decrypted temporary copy is deleted; the stored config stays for later connects.
        if (!original.equals(new File(Environment.getDataPath(), Drarania.getConfig().getConfigFile())))
            original.delete();

        if (Drarania.getConfig().isDebugOpenVpn())
        {
            StringBuilder sb = new StringBuilder();
            try
            {
                BufferedReader r = new BufferedReader(new FileReader(dest));
                try
                {
                    String l;
                    while ((l = r.readLine()) != null)
                    {
                        sb.append(l);
                        sb.append(System.getProperty("line.separator"));
                    }
                }
                finally { r.close(); }
            }
            catch (IOException e) {e.printStackTrace(); }
        }

        return dest;
    }

	/**
	 * Creates a temporary config file in the data directory, named with the current time.
	 */
	private static File createTempConfig()
	{
		File homeTemp = new File(Environment.getDataPath());
		if (!homeTemp.exists()) {
			homeTemp.mkdir();
		}

		// The decrypted and the rewritten config are made within a millisecond; each gets its
		// own name.
		File tmpFile;
		do {
			tmpFile = new File(homeTemp, "sfovpn" +
					System.currentTimeMillis() + ".ovpn");
		} while (tmpFile.exists());

		tmpFile.deleteOnExit();
		return tmpFile;
	}

	/**
	 * Decrypts the openvpn config file from given filename into a temporary
	 * config file; returns the original file if it doesn't exist or can't be decrypted.
	 */
	private File decryptConfig(File inputfile)
	{
		log.logLine("processConfigFile: " + inputfile.getAbsolutePath());

		File outputfile = createTempConfig();
		if (inputfile.exists())
		{
			PasswordCipher cipher = null;
			try
			{
				cipher = new PasswordCipher("CONFIG_PASSWORD");
				cipher.decryptFile(inputfile.getAbsolutePath(), outputfile.getAbsolutePath());
				outputfile.deleteOnExit();

				return outputfile;
			}
			catch (Exception e)
			{
				log.logError("Problem decrypting openvpn config file, will attempt using original file: " + e.getMessage(), e);
				return inputfile;
			}
		}
		return inputfile;
	}

	/**
	 * With a space, platforms 1 and 2 escape it ("/opt/my vpn" gives "/opt/my\ vpn"), and others
	 * wrap the argument in double quotes. Without a space, platforms 1 and 2 keep the argument,
	 * while others double each backslash: "C:\ovpn" gives "C:\\ovpn".
	 */
	private static String quoteArgument(String arg)
    {
        if (arg.indexOf(" ") != -1)
        {
            if (Drarania.getPlatform() == 1 ||
                    Drarania.getPlatform() == 2)
            {
                return arg.replace(" ", "\\ "); //$NON-NLS-2$
            }
            return "\"" + arg + "\"";
        }

        if (Drarania.getPlatform() == 1
                || Drarania.getPlatform() == 2)
            return arg;
        else return arg.replace("\\", "\\\\");
    }

	/**
	 * True in any of three states: DISCONNECTED, SHOULD_STOP or ERROR.
	 */
	public final boolean isDisconnected()
	{
		return stateMachine.isIn(
				ConnectionState.DISCONNECTED,
				ConnectionState.SHOULD_STOP,
				ConnectionState.ERROR);
	}

	/**
	 * SHUTTING_DOWN is set first, so an exit seen meanwhile skips the down script and is not
	 * treated as a drop. With a management client, shutdown is sent, and the drainer, which reads
	 * OpenVPN's output to its end, gets up to 5 s. A process still alive after that is destroyed.
	 * SHOULD_STOP at the end also ends startOpenVpn's read loop.
	 */
	public final void shutdownProcess()
	{
		stateMachine.setState(
			ConnectionState.SHUTTING_DOWN);

		Logger.logWithBacktrace(this);
		Drarania.getLogger().logLine("ConnectionManager: shutdown ()");
		ProcessOutputReader drainer = new ProcessOutputReader("output_drainer", process);
		drainer.setDaemon(true);
		drainer.start();
		if (managementClient != null)
		{
			managementClient.shutdown();
			try
			{
				// OpenVPN normally exits within a second or two; one that is still running after
				// 5 s is ended below.
				drainer.join(5000);
			}
			catch (InterruptedException e)
			{
				log.logLine("Interrupted waiting for drainer");
				Thread.currentThread().interrupt();
			}

			if (isProcessAlive())
			{
				Drarania.getLogger().logLine(
					"ConnectionManager: shutdown ():"
					+ " openvpn daemon is still alive. Doing hard termination.");

				if (process != null)
				{
					process.destroy();
					process = null;
				}
			}

			managementClient.interrupt();
		}

		stateMachine.setState(
			ConnectionState.SHOULD_STOP);

		process = null;
	}

	/**
	 * Attempts to detect if openvpn subprocess is alive or destroyed by examine the exit
	 * value and catching "IllegalThreadStateException" exception.
	 *
	 * @return <code> true </code> if openvpn is alive/running.
	 */
	public final boolean isProcessAlive()
	{
		if (process != null)
		{
			try
			{
                // exitValue throws IllegalThreadStateException while the process still runs.
                process.exitValue();
                return false;
			}
			catch (IllegalThreadStateException itse)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Set and cleared around the scheduling step in restoreConnection; isRestoring reports the
	 * flag.
	 */
	public final void markRestoring()
	{
		restoring = true;
	}

	/**
	 * Marks the connection as handled on restart, so the output reader stops and the coming abort
	 * is not taken for a drop.
	 */
	public final void invalidate()
	{
		stateMachine.setState(ConnectionState.HANDLED_ON_RESTART);
	}

	public final void clearRestoring()
	{
		restoring = false;
	}

	public final boolean isRestoring()
	{
		return restoring;
	}

	/**
	 * Only sets the flag that canRecover reads; it does not stop a recovery already running.
	 */
	public final void suppressRecovery()
	{
		paused = true;
	}

	public final void resumeRecovery()
	{
		paused = false;
	}

	public final boolean canRecover()
	{
        return !paused;
	}

	/**
	 * Needs managementClient, which exists only after OpenVPN's management socket line has been
	 * read.
	 */
	public final void sendSigusr1()
	{
		managementClient.sendCommand(3);
	}

	/**
	 * Each call starts a separate ConnectErrorThread.
	 */
	public final void startRecoveryThread()
	{
		ConnectErrorThread connectErrorThread = new ConnectErrorThread(this);
		connectErrorThread.start();
	}

	public final void restoreConnection()
	{
		// On Windows the reconnect runs on the SWT display thread. Elsewhere a live connection
		// goes straight to IN_PROGRESS and a new connection starts in abort mode; the reconnects
		// that new OpenVPN reports while it is still connecting are left to it.
		if (Environment.getOsType() == 0)
		{
			markRestoring();
			if (isRestoring())
			{
				log.logLine("Restoring connection...");
				// asyncExec only queues ReconnectRunnable and returns, so clearRestoring runs
				// before the reconnect itself.
				Display.getDefault().asyncExec(new ReconnectRunnable(this));
				clearRestoring();
			}
		}
		else if (isAlive())
		{
			stateMachine.setState(ConnectionState.IN_PROGRESS);
            Drarania.getMainController().setAborting();
			Drarania.getMainController().startConnection(true);
		}
	}

	/**
	 * Marks the connection alive once OpenVPN reports that it is connected.
	 */
	public final void onConnected()
	{
		retryCount = 0;
		if (isAlive())
		{
			Drarania.getLogger().logLine("CONNECTED should've been handled already. returning.");
			return;
		}

		stateMachine.setState(ConnectionState.ALIVE);
		Drarania.getLogger().logLine("ConnectionManager: Mark connection 'alive'.");

		postStatusEvent(new ChangeEvent("connected"));
		Drarania.getLogger().logLine("ConnectionManager: Notify finalizers.");

        if (ConfigurationManager.getInstance().isVpnOnly())
        {
            log.logLine("Disabling filters for VPN-only mode");
            FilterManagement filterManagement = FilterManagementImpl.create();
            try
            {
                filterManagement.disableFilters();
            }
            catch (FilterException e)
            {
                log.logError("Could not disable filters.", e);
            }

        }
        else
        {
            log.logLine("VPN + web filter mode");
        }

		if (!Drarania.isNoUpdates() && !Drarania.getConfig().getUpdates().equals("disabled"))
		{
			Drarania.getLogger().logLine("ConnectionManager: starting update process.");
			UpdateChecker updateChecker = new UpdateChecker();
			updateChecker.checkForUpdates(new UpdateNotifier(this));
		}
	}
}
