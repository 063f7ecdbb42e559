package drarania.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Set;

import drarania.ConnectivityUrls;
import drarania.config.autolaunch.AutoLaunch;
import drarania.config.autolaunch.AutoLaunchException;
import drarania.session.filtering.FilterException;
import drarania.session.filtering.FilterManagement;
import drarania.session.filtering.FilterManagementImpl;
import drarania.util.Environment;
import drarania.util.Logger;

/**
 * Single shared instance. Setters only change the in-memory properties; nothing reaches disk until
 * save() is called.
 */
public final class ConfigurationManager extends ConnectivityUrls {

    private boolean loaded;
    private String configPath;
    private Properties properties;
    private boolean offline = false;
    private String filterSetting = null;
    private static final Logger log = Logger.getInstance();

    private ConfigurationPatcher patcher;
    private String configFileOverride;
    private String openVpnDirOverride;
    private int resolvRetry;

    private AutoLaunch autoLaunchManager;

    private ConfigurationManager() {
        this.configFileOverride = null;
        this.openVpnDirOverride = null;
        this.resolvRetry = -1;

        // A starter config is used only on first run. An existing drarania.conf wins, and the
        // starter file is deleted.
        File configFilePathStarter = new File(Environment.getDataPath(), "drarania.conf.starter");
        File configFilePath = new File(Environment.getDataPath(), "drarania.conf");
        if (configFilePathStarter.exists()) {
            log.logLine("Found starter config.");
            if (configFilePath.exists()) {
                log.logLine("Found existing config, ignoring starter data.");
                configFilePathStarter.delete();
            } else {
                log.logLine("No existing config, applying starter data.");
                configFilePathStarter.renameTo(configFilePath);
            }
        }

        // A drarania.conf in the working directory takes precedence over oast.conf. Either one is
        // read once and removed when the JVM exits.
        File oastFile = new File("oast.conf");

        String configPath = Environment.getDataPath() + System.getProperty("file.separator")
                + "drarania.conf";

        File workingDirConfigFile = new File("drarania.conf");

        if (oastFile.exists() && !workingDirConfigFile.exists()) {
            configPath = "oast.conf";
            oastFile.deleteOnExit();
        } else {
            workingDirConfigFile = new File("drarania.conf");
            if (workingDirConfigFile.exists()) {
                configPath = "drarania.conf";
                workingDirConfigFile.deleteOnExit();
            }
        }

        this.configPath = configPath;
        this.loaded = false;
        this.properties = new Properties();

        try {
            this.autoLaunchManager = AutoLaunch.createDefault();
        } catch (AutoLaunchException e) {
            log.logError("Could not create auto launch manager: " + e.getMessage(), e);
            this.autoLaunchManager = null;
        }

        // Order matters: read the chosen file, lay the override on top, then switch to the data
        // directory and save. This moves working-directory settings into the data directory.
        this.load();
        this.applyOverrideFile();
        this.logProperties();

        // From here on the configuration is always saved in the data directory.
        this.configPath = Environment.getDataPath() + System.getProperty("file.separator")
                + "drarania.conf";
        this.save();
    }

    /**
     * Override keys replace loaded ones. The file is deleted only after it was applied without
     * error, so it takes effect once. A failed read leaves it for the next start.
     */
    private void applyOverrideFile() {
        File overrideFile = new File(Environment.getDataPath(), "drarania.conf.override");
        if (overrideFile.exists()) {
            log.logLine("Applying override configuration");
            try {
                FileInputStream fileInputStream = new FileInputStream(overrideFile);
                Properties loadedProperties = new Properties();
                loadedProperties.load(fileInputStream);
                fileInputStream.close();
                properties.putAll(loadedProperties);
                overrideFile.delete();
            } catch (FileNotFoundException e) {
                log.logError("Exception loading override config", e);
            } catch (IOException e) {
                log.logError("Exception loading override config", e);
            }

        }
    }

    /**
     * Must stay below log, because static fields initialize in declaration order and the
     * constructor already logs.
     */
    private static final ConfigurationManager instance = new ConfigurationManager();

    public static ConfigurationManager getInstance() {
        return instance;
    }

    public final boolean isAutoLaunchSupported() {
        // Auto launch is only available when an auto launch manager
        // could be created for the current OS.
        if (autoLaunchManager != null) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isLoaded() {
        return loaded;
    }

    /**
     * Logs all stored properties when debug.debugConsole is enabled.
     */
    private void logProperties() {
        // Logs every key and value, proxy settings included, but only when debug.debugConsole is
        // true.
        if (!getBoolean("debug.debugConsole", false)) {
            return;
        }

        Set<String> propertiesSet = properties.stringPropertyNames();

        for (String key : propertiesSet) {
            String propertyValue = properties.getProperty(key);
            log.logLine(key + " = " + propertyValue);
        }

    }

    /**
     * When the file is missing or unreadable, properties stay empty and loaded is false. The 9000
     * management port default is only added after a successful read.
     */
    private void load() {
        try {
            FileInputStream fileInputStream = new FileInputStream(configPath);

            properties.load(fileInputStream);

            // Make sure a management port is always present.
            if (properties.getProperty("sys.managementPort") == null) {
                properties.setProperty("sys.managementPort", "9000");
            }

            fileInputStream.close();

            loaded = true;

        } catch (FileNotFoundException e) {
            loaded = false;
        } catch (IOException e) {
            loaded = false;
        }

    }

    /**
     * Failures are logged, not thrown, so callers cannot tell whether the file was written.
     */
    public final void save() {

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(configPath);

            properties.store(fileOutputStream, "Stored by ConfigurationManager");
            fileOutputStream.close();

        } catch (Exception e) {
            Logger.getInstance().logLine(
                    "Error saving new default configuration to "
							+ configPath + " - " + e);
		}

	}

	/**
	 * Requires sys.managementPort to hold an integer from -32768 to 32767. A missing or larger
	 * value throws NumberFormatException.
	 */
	public final short getManagementPort() {
		return Short.valueOf(properties.getProperty("sys.managementPort"));
	}

	public final void setManagementPort(short managementPort) {
		properties.put("sys.managementPort", String.valueOf(managementPort));
	}

	public final boolean isShowTrayNotification() {
		return this.getBoolean("ui.showTrayNotification", true);
	}

	public final boolean isHandleLimitedConnection() {
		return getBoolean("sys.handleLimitedConnection", false);
	}

	public final void setShowTrayNotification(
			boolean showTrayNotification) {
		properties.put("ui.showTrayNotification", String
				.valueOf(showTrayNotification));
	}

	public final void setWarnOnExit(boolean warnOnExit) {
		properties.put("ui.warnOnExit", String.valueOf(warnOnExit));
	}

	/**
	 * Does nothing when no auto launch manager exists for this OS.
	 */
	public final void setAutoLaunch(boolean autoLaunch)
			throws AutoLaunchException {
		if (autoLaunchManager != null) {
			autoLaunchManager.setLaunchEnabled(autoLaunch);
		}
	}

	public final boolean isWarnOnExit() {
		return getBoolean("ui.warnOnExit", true);
	}

	public final boolean isAutoLaunch() throws AutoLaunchException {
		if (autoLaunchManager != null) {
			return autoLaunchManager.isLaunchEnabled();
		} else {
			return false;
		}
	}

	public final boolean isStartOpen() {
		return getBoolean("ui.startOpen", false);
	}

	public final void setStartOpen(boolean startOpen) {
		properties.put("ui.startOpen", String.valueOf(startOpen));
	}

	public final boolean isDebugConsole() {
		return getBoolean("debug.debugConsole", false);
	}

	public final boolean isDebugOpenVpn() {
		return getBoolean("debug.debugOpenVPN", false);
	}

	public final String getServerFile() {
		return properties.getProperty("sys.serverFile",
		"servers.conf.spf");
	}

	/**
	 * The override lives only in this object. It is never stored, so it does not survive a save
	 * and restart.
	 */
	public final String getConfigFile() {
		if (this.configFileOverride == null)
			return properties.getProperty("sys.configFile");
		else
			return this.configFileOverride;
	}

	public final void setConfigFile(String cfg) {
		properties.put("sys.configFile", cfg);
	}

	public final String getOpenVpnDir() {
		if (this.openVpnDirOverride == null)
			return properties.getProperty("sys.openVPNDir");
		else
			return this.openVpnDirOverride;
	}

	public final void setOpenVpnDir(String openVpnDir) {
		properties.put("sys.openVPNDir", openVpnDir);
	}

	/**
	 * Only OS type 1 runs "which openvpn" and returns the first output line. That is null if
	 * nothing was printed. Other types always return null. If the command cannot be started, the
	 * JVM exits.
	 */
	public static String findOpenVpnPath() {
		String openVpnPath = null;
		String firstCommand = null;
		Runtime runtime = Runtime.getRuntime();

		switch (Environment.getOsType()) {
		case 1:
			Process process = null;
			firstCommand = "which openvpn";

			try {
				process = runtime.exec(firstCommand);

				InputStreamReader inputStreamReader = new InputStreamReader(
						process.getInputStream());

				BufferedReader buff = new BufferedReader(inputStreamReader);

				openVpnPath = buff.readLine();
				buff.close();
				inputStreamReader.close();
			} catch (IOException e) {
				Logger.getInstance()
						.logLine(
								"FATAL: An unix system lacks \"which\". There's going something terrible!\nBail out.");
				e.printStackTrace();
				System.exit(1);
			}

	        break;
		default:
			break;
		}
		return openVpnPath;
    }

    /**
     * Gets the URL that is queried for the public IP address.
     *
     * @return String with the url to check for ip
     */
	public final String getIpUrl() {
		return properties.getProperty("sys.ipUrl",
		"http://update.vpnclient.example/ip.php");
	}

	/**
	 * Seconds value parsed as an int. A non-numeric stored value throws NumberFormatException.
	 */
	public final int getFakedIpDelay() {
		return Integer.valueOf(properties.getProperty("sys.fakedIpDelay",
		"60"));
	}

	public final int getResolvRetry() {
		return this.resolvRetry;
    }

	public final void setResolvRetry(int resolvRetry) {
		this.resolvRetry = resolvRetry;
	}

	public final String getUpdatesServer() {
		return properties.getProperty("sys.updatesServer");
	}

	public final String getDnsServer() {
		return properties.getProperty("sys.dnsServer", "203.0.113.253");
	}

    /**
     * Sets the online status.
     *
     * @param onlineStatus
     *            Whether internet connection is present.
     */
	public final void setOnline(boolean onlineStatus) {
		// Kept as the inverse, so a new instance counts as online until told otherwise.
		offline = (!onlineStatus);
	}

    /**
     * Query whether the application is online or not.
     *
     * @return Whether internet connection is present.
     */
	public final boolean isOnline() {
		if (!this.offline)
			return true;
		else
			return false;
	}

    /**
     * Sets the filter setting.
     *
     * @param setting
     *            Filter setting
     */
	public final void setFilterSetting(String setting) {
		filterSetting = setting;
	}

    /**
     * Gets the filter setting.
     *
     * @return Filter setting
     */
	public final String getFilterSetting() {
		return filterSetting;
	}

    /**
     * Gets the configuration patcher object.
     *
     * @return ConfigurationPatcher object
     */
	public final ConfigurationPatcher getPatcher() {
		return patcher;
	}

    /**
     * Sets the configuration patcher object.
     *
     * @param patcher
     *            ConfigurationPatcher object
     */
	public final void setPatcher(ConfigurationPatcher patcher) {
		this.patcher = patcher;
	}

	public final void noOp(boolean test) {
	}

	public final String getUpdates() {
		return getString("sys.updates", "auto");
	}

	public final void setUpdates(String updates) {
		properties.put("sys.updates", updates);
	}

	public final String getProxyAuth() {
		return getString("sys.proxy.auth", "none");
	}

    /**
     * Set proxy authorization method.
     *
     * @param proxyAuth
     *            Proxy authorization method.
     */
	public final void setProxyAuth(String proxyAuth) {
		properties.put("sys.proxy.auth", proxyAuth);
	}

	public final String getProxy() {
		return getString("sys.proxy", "none");
	}

    /**
     * Set proxy type.
     *
     * @param proxy
     *            Proxy type.
     */
	public final void setProxy(String proxy) {
		properties.put("sys.proxy", proxy);
	}

    /**
     * Sets proxy port
     *
     * @param proxyPort
     *            Proxy port
     */
	public final void setProxyPort(String proxyPort) {
		// proxyPort must not be null. Surrounding whitespace is dropped before storing.
		properties.put("sys.proxy.port", proxyPort.trim());
	}

    /**
     * Sets proxy address
     *
     * @param proxyAddress
     *            Proxy address
     */
	public final void setProxyAddress(String proxyAddress) {
		// proxyAddress must not be null. Surrounding whitespace is dropped before storing.
		properties.put("sys.proxy.address", proxyAddress.trim());
	}

	public final String getProxyPort() {
		return properties.getProperty("sys.proxy.port");
	}

	public final String getProxyAddress() {
		return properties.getProperty("sys.proxy.address");
	}

	public final String getAnalyticsUrl() {
		return properties.getProperty("sys.analytics.url",
		"http://register.vpnclient.example/desktop/");
	}

	/**
	 * The filter change runs first. The flag is stored even when that change fails. This may run
	 * on a background thread.
	 */
	public final void setVpnOnly(boolean vpnOnly) {
		FilterManagement filterManagement = FilterManagementImpl.create();
		try {
			if (vpnOnly) {
				filterManagement.disableFilters();
			} else {
				filterManagement.reconfigure();
			}
		} catch (FilterException e) {
			log.logError("Error changing filter setting.", e);
		}
		properties.put("sys.vpnonly", String.valueOf(vpnOnly));
	}

	public final boolean isVpnOnly() {
		return getBoolean("sys.vpnonly", false);
	}

	public final void setAutoConnect(boolean autoConnect) {
		properties.put("sys.auto.connect", String.valueOf(autoConnect));
	}

	public final boolean isAutoConnect() {
		return getBoolean("sys.auto.connect", true);
	}

	public final void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	/**
	 * One "key value" line per property, in no guaranteed order.
	 */
	public final String dumpSettings() {
		StringBuilder res = new StringBuilder("");
		for (String key : properties.stringPropertyNames())
			res.append(key + " " + properties.getProperty(key) + "\n");

		return res.toString();
	}

	public final void setConfigFileOverride(String configFileOverride) {
		this.configFileOverride = configFileOverride;
	}

	public final void setOpenVpnDirOverride(String openVpnDirOverride) {
		this.openVpnDirOverride = openVpnDirOverride;
	}

	public final void setShowDiagnosticDump(boolean showDiagnosticDump) {
		properties.put("sys.showDiagnosticDump", String.valueOf(showDiagnosticDump));
	}

    /**
     * Whether to show diagnostic dump screen
     *
     * @return Whether to show diagnostic dump screen
     */
	public final boolean isShowDiagnosticDump() {
		return getBoolean("sys.showDiagnosticDump", true);
	}

	/**
	 * Gets a boolean property.  If none exists, returns the provided default value.
	 *
	 * @param key
	 *            Property name
	 * @param defaultVal
	 *            Default value if none exists
	 * @return Retrieved (or default) property
	 */
	private boolean getBoolean(String key, boolean defaultVal) {
		// Any present value other than "true", in any case, reads as false. A misspelt value does
		// not fall back to defaultVal.
		String prop = properties.getProperty(key);
		return prop == null ? defaultVal : Boolean.valueOf(prop);
	}

	/**
	 * Gets a string property.  If none exists, returns the provided default value.
	 *
	 * @param key
	 *            Property name
	 * @param defaultVal
	 *            Default value if none exists
	 * @return Retrieved (or default) property
	 */
	private String getString(String key, String defaultVal) {
		String prop = properties.getProperty(key);
		return prop == null ? defaultVal : prop;
	}

	public final int getVerbosityLevel() {
		String verbosityLevel = properties.getProperty(
						"sys.verbosityLevel");
		// Defaults to 3. A non-numeric stored value throws NumberFormatException.
		return verbosityLevel == null ? 3 : Integer.valueOf(verbosityLevel);
	}

    /**
     * Whether to disable DHCP
     *
     * @return Whether to disable DHCP
     */
	public final boolean isDhcpDisabled() {
		return getBoolean("sys.disabledhcp", true);
	}

    /**
     * Sets whether to disable DHCP
     *
     * @param dhcpDisabled
     *            Whether to disable DHCP
     */
	public final void setDhcpDisabled(boolean dhcpDisabled) {
		properties.put("sys.disabledhcp", String.valueOf(dhcpDisabled));
	}

    /**
     * Whether to use TCP instead of UDP
     *
     * @return Whether to use TCP instead of UDP
     */
	public final boolean isUseTcp() {
		return getBoolean("sys.usetcp", false);
	}

    /**
     * Sets whether to use TCP instead of UDP
     *
     * @param useTcp
     *            Whether to use TCP instead of UDP
     */
	public final void setUseTcp(boolean useTcp) {
		properties.put("sys.usetcp", String.valueOf(useTcp));
	}

    /**
     * Whether to open browser on network connection
     *
     * @return Whether to open browser on network connection
     */
	public final boolean isOpenBrowserOnConnect() {
		return getBoolean("ui.openBrowserOnConnect", true);
	}

    /**
     * Sets whether to open browser on network connection
     *
     * @param openBrowserOnConnect
     *            Whether to open browser on network connection
     */
	public final void setOpenBrowserOnConnect(boolean openBrowserOnConnect) {
		properties.put("ui.openBrowserOnConnect", String.valueOf(openBrowserOnConnect));
	}
}
