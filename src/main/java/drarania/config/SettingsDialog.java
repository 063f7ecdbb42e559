/*
 * Builds the settings window with general, updates, support, proxy and filter tabs, seeded from
 * the current configuration, and writes user choices back through save. The constructor first
 * copies configuration values into flag fields, then builds widgets whose initial states come from
 * those flags; buildProxyTab sets the proxy controls from the stored proxy mode. The flags and
 * several widgets are package-private so the listener objects constructed with this dialog can
 * reach them. save validates the manual proxy and credential fields, pushes the flags and radio
 * choices into the configuration, stores or deletes the encrypted proxy credentials, and persists
 * everything once at the end. The Apply button stays disabled until refresh is called, and close
 * logs a settings-closed event before disposing the shell.
 */
package drarania.config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

import drarania.ConnectivityUrls;
import drarania.Drarania;
import drarania.config.autolaunch.AutoLaunchException;
import drarania.util.Logger;
import drarania.util.bootstrap.EventLogger;
import drarania.util.bootstrap.SettingsClosedEvent;

/**
 * The settings dialog and acquisition of all user settings.
 */
public final class SettingsDialog extends ConnectivityUrls implements
		FilterTabCallback {

	/**
	 * The logger.
	 */
	private static final Logger log = Logger.getInstance();
	/**
	 * The event logger.
	 */
	static final EventLogger eventLog = EventLogger.getInstance();

	/**
	 * THe dialog shell.
	 */
	Shell shell = null;
	/**
	 * The tab folder.
	 */
	private TabFolder tabFolder = null;
	/**
	 * The general tab composite.
	 */
	private Composite generalTab = null;
	/**
	 * The updates tab composite.
	 */
	private Composite updatesTab = null;
	/**
	 * The proxy tab composite.
	 */
	private Composite proxyTab = null;
	/**
	 * The OK button.
	 */
	private Button okButton = null;
	/**
	 * The cancel button.
	 */
	private Button cancelButton = null;
	/**
	 * The apply button.
	 */
	Button applyButton = null;
	/**
	 * The group box for tray buttons.
	 */
	private Group trayGroup = null;
	/**
	 * Show notifications button.
	 */
	private Button trayNotifyButton = null;
	/**
	 * Warn on exit button.
	 */
	private Button exitWarnButton = null;
	/**
	 * Launch on start button.
	 */
	private Button launchOnStartButton = null;

	/**
	 * Connect on launch button.
	 */
	private Button connectOnLaunchButton = null;
	/**
	 * The group box for updates.
	 */
	private Group updatesGroup = null;
	/**
	 * Auto update button.
	 */
	private Button autoUpdateButton = null;
	/**
	 * Ask before update button.
	 */
	private Button askUpdateButton = null;
	/**
	 * Disable updates button.
	 */
	private Button disableUpdateButton = null;
	/**
	 * Inverse of the start open setting.
	 */
	private boolean trayDisabled = false;
	/**
	 * Warn on exit flag.
	 */
	boolean exitWarn = true;
	/**
	 * Show notifications flag.
	 */
	boolean trayNotify = true;

	/**
	 * Connect on launcy flag.
	 */
	boolean connectOnLaunch = true;

	/**
	 * Launch on start flag.
	 */
	boolean launchOnStart = true;
	/**
	 * Launch on start previous state, if any.
	 */
	private boolean launchOnStartSaved = true;

	/**
	 * Proxy group.
	 */
	private Group proxyGroup = null;
	/**
	 * No proxy radio button.
	 */
	private Button noProxyButton = null;
	/**
	 * Auto proxy radio button.
	 */
	private Button autoProxyButton = null;
	/**
	 * Manual proxy radio button.
	 */
	private Button manualProxyButton = null;
	/**
	 * Proxy address label.
	 */
	private Label addressLabel = null;
	/**
	 * Proxy address text box.
	 */
	Text proxyAddress = null;
	/**
	 * Proxy port label.
	 */
	private Label portLabel = null;
	/**
	 * Proxy port text box.
	 */
	Text proxyPort = null;
	/**
	 * Proxy authentication button.
	 */
	Button proxyAuthButton = null;
	/**
	 * Proxy user label.
	 */
	private Label userLabel = null;
	/**
	 * Proxy user text box.
	 */
	Text proxyUser = null;
	/**
	 * Proxy password label.
	 */
	private Label passwordLabel = null;
	/**
	 * Proxy password text box.
	 */
	Text proxyPassword = null;

	/**
	 * The support tab composite.
	 */
	private Composite supportTab = null;
	/**
	 * Generate support bundle button.
	 */
	private Button generateBundleButton = null;
	/**
	 * Use TCP flag, kept as loaded.
	 */
	private boolean useTcp = true;
	/**
	 * Disable DHCP flag, kept as loaded.
	 */
	private boolean dhcpDisabled = true;

	/**
	 * Open browser on connect flag.
	 */
	boolean openBrowserOnConnect = true;

	/**
	 * Shell getter.
	 * 
	 * @return shell shell object
	 */
	public Shell getShell() {
		return shell;
	}

	/**
	 * Save settings.
	 * 
	 * @return success or failure
	 */
	final boolean save() {
		// Validate Proxy Manual options
		if (manualProxyButton.getSelection()) {
			// Validation runs only in manual mode; returning false here leaves the configuration
			// untouched because nothing has been written yet.
			if (!isValidProxy(proxyAddress.getText(), proxyPort.getText())) {
				MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
				box.setText("Warning");
				box.setMessage(Drarania.getResourceBundle().getLocaleBundles().getMessage("msg.invalidproxy"));
				box.open();
				return false;
			}
		}
		// This check runs whatever proxy mode is selected, so a ticked auth box with an empty user
		// or password blocks saving even in none or auto mode.
		if (proxyAuthButton.getSelection()) {
			if (proxyUser.getText().isEmpty()
					|| proxyPassword.getText().isEmpty()) {
				MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
				box.setText("Warning");
				box.setMessage(Drarania.getResourceBundle().getLocaleBundles()
						.getMessage("msg.missingproxycreds"));
				box.open();
				return false;
			}
		}

		// trayDisabled holds the inverse of start-open, so it is negated back before being stored.
		Drarania.getConfig().setStartOpen(!trayDisabled);
		Drarania.getConfig().setShowTrayNotification(trayNotify);
		Drarania.getConfig().setWarnOnExit(exitWarn);
		Drarania.getConfig().setAutoConnect(connectOnLaunch);
		// useTcp and dhcpDisabled have no widgets in this dialog; they are written back with the
		// values read in the constructor.
		Drarania.getConfig().setUseTcp(useTcp);
		Drarania.getConfig().setDhcpDisabled(dhcpDisabled);
		try {
			// launchOnStartSaved advances only when setAutoLaunch succeeds. On failure the field
			// and checkbox revert to the last value that worked, and save continues and still
			// returns true.
			Drarania.getConfig().setAutoLaunch(launchOnStart);
			launchOnStartSaved = launchOnStart;
		} catch (AutoLaunchException e) {
			log.logLine("Error setting launch on start setting: " + e.getMessage());
			MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL);
			mb.setMessage("Could not " + (launchOnStart ? "enable" : "disable") + " launch on start setting. See logs for details.");
			mb.setText("Error");
			mb.open();
			launchOnStart = launchOnStartSaved;
			launchOnStartButton.setSelection(launchOnStartSaved);
		}

		// The disconnect tray item is disabled only while the connection is down; the
		// show-main-window item below is disabled every time save runs.
		if (!Drarania.getConnection().isAlive()) {
			Drarania.setTrayMenuItemEnabled(Drarania.getResourceBundle().getLocaleBundles().getTrayMenu("disconnect"),
					false);
		}
		Drarania.setTrayMenuItemEnabled(Drarania.getResourceBundle().getLocaleBundles().getTrayMenu("showmainwindow"),
				false);

		// Set updates
		if (autoUpdateButton.getSelection()) {
			// The update radios form one group; if none is selected (possible when the stored mode
			// was unrecognised), the update setting is left unchanged.
			Drarania.getConfig().setUpdates("auto");
		} else if (disableUpdateButton.getSelection()) {
			Drarania.getConfig().setUpdates("disabled");
		} else if (askUpdateButton.getSelection()) {
			Drarania.getConfig().setUpdates("ask");
		}

		// Set proxy
		if (noProxyButton.getSelection()) {
			// The mode strings written here are the same ones buildProxyTab reads back: none, auto
			// and custom.
			Drarania.getConfig().setProxy("none");
		} else if (autoProxyButton.getSelection()) {
			Drarania.getConfig().setProxy("auto");
		} else if (manualProxyButton.getSelection()) {
			Drarania.getConfig().setProxy("custom");
			// Address and port are stored as typed text; they have already passed isValidProxy at
			// the top of this method.
			Drarania.getConfig().setProxyAddress(proxyAddress.getText());
			Drarania.getConfig().setProxyPort(proxyPort.getText());
			// Set proxy auth
			if (proxyAuthButton.getSelection()) {
				try {
					// A failure to write the credentials file is only logged, and the auth mode is
					// still set to file below.
					ProxyCredentials.save(proxyUser.getText(),
							proxyPassword.getText());
				} catch (Exception ex) {
					log.logLine("Could not save proxy settings: "
							+ ex.getMessage());
				}
				Drarania.getConfig().setProxyAuth("file");
			} else if (!proxyAuthButton.getSelection()) {
				// Unticking auth in custom mode removes the credentials file. In none or auto
				// mode, neither the file nor the auth setting is touched.
				ProxyCredentials.delete();
				Drarania.getConfig().setProxyAuth("none");
			}
		}

		Drarania.getConfig().setOpenBrowserOnConnect(openBrowserOnConnect);
		// Everything is persisted with one save call after all the setters.
		Drarania.getConfig().save();
		return true;
	}

	/**
	 * Build proxy tab content.
	 */
	private void buildProxyTab() {
		// Proxy tab
		this.proxyTab = new Composite(this.tabFolder, SWT.NONE);
		// A null layout means every control on this tab is placed with the absolute bounds given
		// below.
		this.proxyTab.setLayout(null);

		// Top options group box
		this.proxyGroup = new Group(this.proxyTab, SWT.NONE);
		this.proxyGroup.setLayout(null);
		this.proxyGroup.setBounds(new Rectangle(4, 7, 420, 132));

		this.noProxyButton = new Button(this.proxyGroup, SWT.RADIO);
		this.noProxyButton.setText(Drarania.getResourceBundle().getLocaleBundles()
				.getMessage("dialog.proxy.opt.noproxy"));
		this.noProxyButton.setBounds(new Rectangle(32, 20, 377, 20));
		// Each radio gets a different listener class. The selected mode decides which of the
		// address, port and auth controls are usable.
		this.noProxyButton.addSelectionListener(new DisableControlsListener(
				this));

		this.autoProxyButton = new Button(this.proxyGroup, SWT.RADIO);
		this.autoProxyButton.setText(Drarania.getResourceBundle().getLocaleBundles().getMessage("dialog.proxy.opt.auto"));
		this.autoProxyButton.setBounds(new Rectangle(32, 56, 379, 20));
		this.autoProxyButton
				.addSelectionListener(new DisableAllControlsListener(this));

		this.manualProxyButton = new Button(this.proxyGroup, SWT.RADIO);
		this.manualProxyButton.setText(Drarania.getResourceBundle().getLocaleBundles()
				.getMessage("dialog.proxy.opt.manual"));
		this.manualProxyButton.setBounds(new Rectangle(32, 89, 378, 20));
		this.manualProxyButton
				.addSelectionListener(new EnableControlsListener(this));

		// Configurable options
		this.addressLabel = new Label(this.proxyTab, SWT.None);
		this.addressLabel.setBounds(new Rectangle(20, 153, 122, 22));
		this.addressLabel.setText(Drarania.getResourceBundle().getLocaleBundles()
				.getMessage("dialog.settings.proxy.address"));
		this.proxyAddress = new Text(this.proxyTab, SWT.BORDER);
		this.proxyAddress.setBounds(new Rectangle(147, 153, 144, 22));
		this.proxyAddress.addModifyListener(new EnableOnModifyListener(this));

		this.portLabel = new Label(this.proxyTab, SWT.None);
		this.portLabel.setBounds(new Rectangle(312, 153, 45, 22));
		this.portLabel.setText(Drarania.getResourceBundle().getLocaleBundles().getMessage("dialog.settings.proxy.port"));
		this.proxyPort = new Text(this.proxyTab, SWT.BORDER);
		this.proxyPort.setBounds(new Rectangle(361, 153, 67, 22));
		// The Verify listener sees each edit to the port field before it is applied; the modify
		// listener then reacts after the change.
		this.proxyPort.addListener(SWT.Verify, new NumericInputFilter(this));
		this.proxyPort.addModifyListener(new EnableOnTextChangeListener(this));

		// Proxy Auth
		this.proxyAuthButton = new Button(this.proxyTab, SWT.CHECK);
		this.proxyAuthButton.setBounds(new Rectangle(39, 182, 383, 22));
		this.proxyAuthButton.setText(Drarania.getResourceBundle().getLocaleBundles()
				.getMessage("dialog.settings.proxy.auth"));
		this.proxyAuthButton
				.addSelectionListener(new ProxyAuthListener(this));

		// Proxy User
		this.userLabel = new Label(this.proxyTab, SWT.None);
		this.userLabel.setBounds(new Rectangle(20, 207, 190, 22));
		this.userLabel.setText(Drarania.getResourceBundle().getLocaleBundles().getMessage("dialog.settings.proxy.user"));
		this.proxyUser = new Text(this.proxyTab, SWT.BORDER);
		this.proxyUser.setBounds(new Rectangle(20, 230, 380, 22));
		this.proxyUser.addModifyListener(new EnableOnEditListener(this));

		// Proxy Pass
		this.passwordLabel = new Label(this.proxyTab, SWT.None);
		this.passwordLabel.setBounds(new Rectangle(20, 254, 190, 22));
		this.passwordLabel.setText(Drarania.getResourceBundle().getLocaleBundles()
				.getMessage("dialog.settings.proxy.password"));
		this.proxyPassword = new Text(this.proxyTab, SWT.BORDER);
		this.proxyPassword.setBounds(new Rectangle(20, 278, 380, 22));
		// Masks the typed password with asterisks.
		this.proxyPassword.setEchoChar('*');
		this.proxyPassword
				.addModifyListener(new EnableOnInputListener(this));

		// The stored proxy mode picks which radio is selected and which fields start enabled.
		String proxy = Drarania.getConfig().getProxy();
		// First time launch (proxy has not been set)
		if (proxy == null) {
			// A missing setting is shown the same way as none: no-proxy selected and every
			// configurable field disabled.
			this.noProxyButton.setSelection(true);
			this.proxyAuthButton.setEnabled(false);
			this.proxyAddress.setEnabled(false);
			this.proxyPort.setEnabled(false);
			this.proxyUser.setEnabled(false);
			this.proxyPassword.setEnabled(false);
			return;
		}
		// No proxy
		if (proxy.equals("none")) {
			this.noProxyButton.setSelection(true);
			this.proxyAuthButton.setEnabled(false);
			this.proxyAddress.setEnabled(false);
			this.proxyPort.setEnabled(false);
			this.proxyUser.setEnabled(false);
			this.proxyPassword.setEnabled(false);
			return;
		}

		// Proxy is on automatic mode
		if (proxy.equals("auto")) {
			this.autoProxyButton.setSelection(true);
			this.proxyAuthButton.setEnabled(false);
			this.proxyAddress.setEnabled(false);
			this.proxyPort.setEnabled(false);
			this.proxyUser.setEnabled(false);
			this.proxyPassword.setEnabled(false);
			return;
		}
		// Proxy is in custom mode
		if (proxy.equals("custom")) {
			// Custom mode enables the address, port and auth checkbox and fills address and port
			// from the configuration. An unrecognised mode string matches none of the branches, so
			// no radio is selected.
			this.manualProxyButton.setSelection(true);
			this.proxyAuthButton.setEnabled(true);
			this.proxyAddress.setEnabled(true);
			this.proxyPort.setEnabled(true);
			this.proxyAddress.setText(Drarania.getConfig().getProxyAddress());
			this.proxyPort.setText(Drarania.getConfig().getProxyPort());
			String authSetting = Drarania.getConfig().getProxyAuth();

			if (authSetting.equals("file")) {
				this.proxyAuthButton.setSelection(true);
				try {
					// Credentials are loaded only when auth mode is file. If decryption or reading
					// fails, the error is logged and the user and password fields stay empty.
					ProxyCredentials cred = ProxyCredentials.load();
					this.proxyUser.setText(cred.username);
					this.proxyPassword.setText(cred.password);
				} catch (Exception e) {
					log.logLine("Could not retrieve proxy config: "
							+ e.getMessage());
				}
			}
		}
	}

	/**
	 * Constructor.
	 */
	public SettingsDialog() {
		// Read even when no file was loaded: the getters then give the code defaults, so a save in
		// the first session writes those and not the field initialisers.
		{
			this.trayNotify = Drarania.getConfig().isShowTrayNotification();
			this.trayDisabled = !Drarania.getConfig().isStartOpen();
			this.exitWarn = Drarania.getConfig().isWarnOnExit();
			this.connectOnLaunch = Drarania.getConfig().isAutoConnect();
			this.useTcp = Drarania.getConfig().isUseTcp();
			this.dhcpDisabled = Drarania.getConfig().isDhcpDisabled();
			try {
				// isAutoLaunch can throw. In that case the flag falls back to false, and
				// launchOnStartSaved keeps its initial value.
				this.launchOnStart = Drarania.getConfig().isAutoLaunch();
				launchOnStartSaved = launchOnStart;
			} catch (AutoLaunchException e) {
				log.logLine("Exception while retrieving launchOnStart setting: " + e.getMessage());
				launchOnStart = false;
				if (launchOnStartButton != null) {
					launchOnStartButton.setEnabled(false);
				}
			}
		}

		// Window shell
		this.shell = new Shell(SWT.TITLE);
		// The shell has a fixed size and a null layout, so the tab folder and bottom buttons rely
		// on the absolute bounds given below.
		this.shell.setSize(new Point(474, 430));
		this.shell.setImage(Drarania.getResourceBundle().getImage("main16x16"));
		this.shell.setText(Drarania.getResourceBundle().getLocaleBundles().getMessage("dialog.settings"));
		this.shell.setLayout(null);

		// New tab tabset
		this.tabFolder = new TabFolder(this.shell, SWT.NONE);

		// General tab
		this.generalTab = new Composite(this.tabFolder, SWT.NONE);
		this.generalTab.setLayout(null);

		// Tray integration group box
		this.trayGroup = new Group(this.generalTab, SWT.NONE);
		// Controls in this group sit 20 pixels apart vertically (y = 10, 30, 50, 70, 90) to fit
		// within its height of 125.
		this.trayGroup.setBounds(new Rectangle(5, 4, 420, 125));

		// Tray notification option field
		this.trayNotifyButton = new Button(this.trayGroup, SWT.CHECK);
		this.trayNotifyButton.setBounds(new Rectangle(18, 10, 400, 20));
		this.trayNotifyButton.setText(Drarania.getResourceBundle().getLocaleBundles()
				.getMessage("dialog.settings.traynotify"));
		// Each checkbox starts from the flag the constructor read, so saving without any changes
		// writes the loaded values back.
		this.trayNotifyButton.setSelection(this.trayNotify);
		this.trayNotifyButton.addListener(SWT.Selection, new ToggleTrayNotifyListener(
				this));

		// Exit warn option field
		this.exitWarnButton = new Button(this.trayGroup, SWT.CHECK);
		this.exitWarnButton.setBounds(new Rectangle(18, 30, 400, 20));
		this.exitWarnButton.setText(Drarania.getResourceBundle().getLocaleBundles()
				.getMessage("dialog.settings.exitwarn"));
		this.exitWarnButton.setSelection(this.exitWarn);
		this.exitWarnButton.addListener(SWT.Selection, new ToggleExitWarnListener(this));

		// Launch on start option field
		this.launchOnStartButton = new Button(this.trayGroup, SWT.CHECK);
		this.launchOnStartButton.setBounds(new Rectangle(18, 50, 400, 20));
		this.launchOnStartButton.setText(Drarania.getResourceBundle().getLocaleBundles()
				.getMessage("dialog.settings.launchonstart"));
		this.launchOnStartButton.setSelection(this.launchOnStart);
		// When auto-launch is unsupported, the checkbox is disabled and has no listener, so
		// launchOnStart keeps its loaded value through save.
		if (ConfigurationManager.getInstance().isAutoLaunchSupported()) {
			this.launchOnStartButton.addListener(SWT.Selection,
					new ToggleLaunchOnStartListener(this));
		} else {
			this.launchOnStartButton.setEnabled(false);
		}

		// Connect on launch
		this.connectOnLaunchButton = new Button(this.trayGroup, SWT.CHECK);
		this.connectOnLaunchButton.setBounds(new Rectangle(18, 70, 400, 20));
		this.connectOnLaunchButton.setText(Drarania.getResourceBundle().getLocaleBundles()
				.getMessage("dialog.settings.connectonlaunch"));
		this.connectOnLaunchButton.setSelection(connectOnLaunch);
		this.connectOnLaunchButton.addListener(SWT.Selection,
				new ToggleConnectOnLaunchListener(this));

		// Open browser on connect option
		final Button openBrowserOnConnectButton = new Button(this.trayGroup, SWT.CHECK);
		openBrowserOnConnectButton.setBounds(new Rectangle(18, 90, 400, 20));
		openBrowserOnConnectButton.setText(Drarania.getResourceBundle().getLocaleBundles().getMessage("dialog.settings.openbrowseronconnect"));
		openBrowserOnConnectButton.setSelection(Drarania.getConfig().isOpenBrowserOnConnect());
		// Unlike the other flags, this one is copied from the checkbox after the checkbox is
		// seeded from the configuration.
		this.openBrowserOnConnect = openBrowserOnConnectButton.getSelection();
		openBrowserOnConnectButton.addListener(SWT.Selection, new OpenBrowserOnConnectListener(this, openBrowserOnConnectButton));

		// Updates tab
		this.updatesTab = new Composite(this.tabFolder, SWT.NONE);
		this.updatesTab.setLayout(null);

		this.updatesGroup = new Group(this.updatesTab, SWT.NONE);
		this.updatesGroup.setBounds(new Rectangle(5, 5, 420, 194));

		// Event handler for Updates
		EnableApplyListener enableApplyListener = new EnableApplyListener(this);

		this.autoUpdateButton = new Button(this.updatesGroup, SWT.RADIO
				| SWT.WRAP);
		this.autoUpdateButton.setBounds(new Rectangle(25, 25, 392, 50));
		this.autoUpdateButton.setText(Drarania.getResourceBundle().getLocaleBundles()
				.getMessage("dialog.updates.opt.auto"));
		this.autoUpdateButton.addListener(SWT.Selection, enableApplyListener);

		this.askUpdateButton = new Button(this.updatesGroup, SWT.RADIO);
		this.askUpdateButton.setBounds(new Rectangle(25, 77, 392, 50));
		this.askUpdateButton
				.setText(Drarania.getResourceBundle().getLocaleBundles().getMessage("dialog.updates.opt.ask"));
		this.askUpdateButton.addListener(SWT.Selection, enableApplyListener);

		this.disableUpdateButton = new Button(this.updatesGroup, SWT.RADIO);
		this.disableUpdateButton.setBounds(new Rectangle(25, 125, 392, 50));
		this.disableUpdateButton.setText(Drarania.getResourceBundle().getLocaleBundles()
				.getMessage("dialog.updates.opt.disable"));
		this.disableUpdateButton.addListener(SWT.Selection, enableApplyListener);

		String updateMode = Drarania.getConfig().getUpdates();
		// A missing update mode is written as auto straight into the configuration when the dialog
		// is built. An unrecognised value selects no radio.
		if (updateMode == null) {
			Drarania.getConfig().setUpdates("auto");
			this.autoUpdateButton.setSelection(true);
		} else if (updateMode.equals("auto")) {
			this.autoUpdateButton.setSelection(true);
		} else if (updateMode.equals("disabled")) {
			this.disableUpdateButton.setSelection(true);
		} else if (updateMode.equals("ask")) {
			this.askUpdateButton.setSelection(true);
		}


		// Support Tab
		this.supportTab = new Composite(tabFolder, SWT.NONE);
		// Unlike the other tabs, the support tab uses a one-column grid; the widthHint of 410 lets
		// the wrapping labels break lines within the tab.
		GridLayout grid = new GridLayout();
		this.supportTab.setLayout(grid);
		grid.numColumns = 1;
		grid.verticalSpacing = 20;
		grid.marginBottom = 10;
		grid.marginTop = 10;
		grid.marginLeft = 5;
		grid.marginRight = 5;
		GridData gridData = new GridData();
		gridData.widthHint = 410;
		Label description1 = new Label(this.supportTab, SWT.WRAP);
		description1.setText(Drarania.getResourceBundle().getLocaleBundles()
				.getMessage("dialog.support.description.1"));
		description1.setLayoutData(gridData);
		GridData secondGridData = new GridData();
		secondGridData.widthHint = 410;
		Label description2 = new Label(this.supportTab, SWT.WRAP);
		description2.setText(Drarania.getResourceBundle().getLocaleBundles()
				.getMessage("dialog.support.description.2"));
		description2.setLayoutData(secondGridData);
		this.generateBundleButton = new Button(this.supportTab, SWT.NONE);
		this.generateBundleButton.setText(Drarania.getResourceBundle().getLocaleBundles()
				.getMessage("dialog.support.generatebundle"));
		// The bundle button's only behaviour is the listener attached here.
		this.generateBundleButton.addSelectionListener(new DiagnosticDialogListener(
				this));
		GridData bundleButtonGridData = new GridData();
		bundleButtonGridData.horizontalAlignment = SWT.CENTER;
		this.generateBundleButton.setLayoutData(bundleButtonGridData);

		// Proxy Tab
		this.buildProxyTab();

		// Append tabs
		TabItem item = new TabItem(this.tabFolder, SWT.NONE);
		// Tabs appear in the order their TabItems are created: general, updates, proxy, support,
		// then whatever FilterSettingsTab adds.
		item.setText(Drarania.getResourceBundle().getLocaleBundles().getMessage("dialog.settings.tab.general"));
		item.setControl(this.generalTab);

		TabItem updatesTabItem = new TabItem(this.tabFolder, SWT.NONE);
		updatesTabItem.setText(Drarania.getResourceBundle().getLocaleBundles().getMessage("dialog.settings.tab.updates"));
		updatesTabItem.setControl(this.updatesTab);

		TabItem proxyTabItem = new TabItem(this.tabFolder, SWT.NONE);
		proxyTabItem.setText(Drarania.getResourceBundle().getLocaleBundles().getMessage("dialog.settings.tab.proxy"));
		proxyTabItem.setControl(this.proxyTab);

		TabItem supportTabItem = new TabItem(this.tabFolder, SWT.NONE);
		supportTabItem.setText(Drarania.getResourceBundle().getLocaleBundles()
				.getMessage("dialog.settings.tab.support"));
		supportTabItem.setControl(this.supportTab);


		// Create filtering tab
		new FilterSettingsTab(this.tabFolder, this);
		// Sized after the tabs exist, so the selected tab's page gets the client area on GTK
		this.tabFolder.setBounds(new Rectangle(5, 2, 455, 352));

		// OK button
		this.okButton = new Button(this.shell, SWT.NONE);
		this.okButton.setBounds(new Rectangle(100, 360, 114, 30));
		this.okButton.setText("OK");
		// OK, Cancel and Apply each use a separate listener; save's boolean result lets a caller
		// keep the dialog open when validation fails.
		this.okButton.addSelectionListener(new SaveAndCloseListener(this));

		// Cancel button
		this.cancelButton = new Button(this.shell, SWT.NONE);
		this.cancelButton.setBounds(new Rectangle(222, 360, 114, 30));
		this.cancelButton.setText(Drarania.getResourceBundle().getLocaleBundles()
				.getMessage("dialog.settings.cancel"));
		this.cancelButton.addSelectionListener(new CloseListener(this));

		// Apply button
		this.applyButton = new Button(this.shell, SWT.NONE);
		this.applyButton.setBounds(new Rectangle(342, 360, 114, 30));
		this.applyButton.setText(Drarania.getResourceBundle().getLocaleBundles().getMessage("dialog.settings.apply"));
		// Apply starts disabled and is turned on through refresh.
		this.applyButton.setEnabled(false);

		this.applyButton.addSelectionListener(new SaveListener(this));
	}

	/**
	 * Open the dialog.
	 */
	public void open() {
		if (this.shell != null) {
			this.shell.open();
			this.shell.forceActive();

		}
	}

	/**
	 * Checks for a valid IPv4 address. This is not the same as a number check:
	 * "999.999.999.999" is no valid IP address but a valid number.
	 * 
	 * @param input
	 *            the input address
	 * @return true if valid
	 */
	private static boolean isIpv4Address(final String input) {
		// The string is split on literal dots, and trailing empty strings are dropped; e.g.
		// "1.2.3." gives three parts and is rejected, while "1..2.3" keeps an empty part that
		// parseInt rejects.
		String[] parts = input.split("\\.");
		if (parts.length != 4) {
			return false;
		}
		for (String s : parts) {
			int i;
			try {
				i = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				return false;
			}
			if ((i < 0) || (i > 255)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns whether the proxy is valid or not.
	 * 
	 * @param address
	 *            proxy address
	 * @param port
	 *            proxy port
	 * @return true if valid
	 */
	private boolean isValidProxy(final String address, final String port) {
		// The first character must be a letter, digit, underscore, dot, colon or hyphen. The rest
		// may also contain URL punctuation such as @ / ? = %, so "proxy.example:8080/" matches.
		Pattern urlPattern = Pattern
				.compile("^[-a-zA-Z0-9_.:]+[-a-zA-Z0-9_:@&?=+,.!/~*'%$]*$");
		Matcher m;
		String text = address.trim();
		boolean matchFound;
		if (text == null) {
			matchFound = false;
		} else {
			String url = text;
			// Always true, so the scheme is always stripped
			if (!"url".startsWith("http://") && !"url".startsWith("https://")) {
				url = url.replace("http://", "");
				url = url.replace("https://", "");
			}
			m = urlPattern.matcher(url);
			matchFound = m.matches();
		}

		// The IPv4 check runs only when the pattern rejects the address; e.g. an empty address
		// fails the pattern and then splits into one part, so it is rejected.
		if (!matchFound) {
			if (!isIpv4Address(address.trim())) {
				return false;
			}
		}

		try {
			// The port must parse to 1-65535; "8080" passes, while "0", "70000" and "" (which
			// parseInt rejects) all return false.
			int portNumber = Integer.parseInt(port.trim());
			if ((portNumber <= 0) || (portNumber > 65535)) {
				return false;
			}
		} catch (NumberFormatException e) {
			return false;
		}

		return true;
	}

	/**
	 * Refreshes view.
	 */
	public void refresh() {
		// Enabling Apply is the only effect of refresh.
		this.applyButton.setEnabled(true);
	}

	/**
	 * Logs the settings-closed event and disposes the dialog.
	 */
	void close() {
		// The event is logged before disposal, so it is recorded even though the widgets are gone
		// right after.
		eventLog.log(new SettingsClosedEvent());
		this.shell.dispose();
	}
}
