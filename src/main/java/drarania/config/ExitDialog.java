/*
 * Builds and centres a modal confirmation window that is shown before the application quits, with
 * a message chosen by whether the connection is alive. The shell and the dontShowAgain flag are
 * package-private so the three listeners can reach them. DontShowAgainListener flips the flag each
 * time the checkbox is clicked. ExitOkListener reads the flag: if it is set, it turns off
 * warn-on-exit, saves the configuration, and then shuts down the main window. CancelListener only
 * disposes the shell. Callers construct the dialog and then call open.
 */
package drarania.config;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

import drarania.ConnectivityUrls;
import drarania.Drarania;

/**
 * Exit Dialog.
 */
public final class ExitDialog extends ConnectivityUrls {
	/**
	 * The dialog shell.
	 */
	Shell shell = null;
	/**
	 * The OK button.
	 */
	private Button okButton = null;
	/**
	 * The cancel button.
	 */
	private Button cancelButton = null;
	/**
	 * The window display.
	 */
	private Display display = null;
	/**
	 * Don't show again flag.
	 */
	boolean dontShowAgain = false;

	/**
	 * Constructor.
	 * 
	 * @param disp
	 *            the display window
	 */
	public ExitDialog(final Display disp) {
		this.display = disp;
		// Modal to the whole application, so other windows take no input while this one is open.
		this.shell = new Shell(SWT.APPLICATION_MODAL | SWT.TITLE);
		this.shell.setImage(Drarania.getResourceBundle().getImage("main16x16"));
		this.shell.setText(Drarania.getResourceBundle().getLocaleBundles().getMessage("warning"));
		GridLayout grid = new GridLayout();
		this.shell.setLayout(grid);
		// Uses three columns: the message and the checkbox span all three, and OK spans two
		// columns aligned to their end, so it sits just left of Cancel in the third column.
		grid.numColumns = 3;
		grid.verticalSpacing = 20;
		grid.marginBottom = 10;
		grid.marginTop = 10;
		grid.marginLeft = 15;
		grid.marginRight = 15;
		String msg;
		// The message key depends on the connection's liveness at construction time; it is not
		// updated if the state changes while the dialog is open.
		if (!Drarania.getConnection().isAlive()) {
			msg = Drarania.getResourceBundle().getLocaleBundles().getMessage("disconnected.exitmessage");
		} else {
			msg = Drarania.getResourceBundle().getLocaleBundles().getMessage("connected.exitmessage");
		}
		Label infoLabel = new Label(this.shell, SWT.None);
		infoLabel.setText(msg);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = GridData.FILL;
		infoLabel.setLayoutData(gridData);
		Button noDialogButton = new Button(this.shell, SWT.CHECK);
		noDialogButton.setText(Drarania.getResourceBundle().getLocaleBundles()
				.getMessage("dialog.exit.dontshowagain"));
		noDialogButton.addListener(SWT.Selection,
				new DontShowAgainListener(this));
		GridData midGridData = new GridData();
		midGridData.horizontalSpan = 3;
		midGridData.horizontalAlignment = GridData.FILL;
		noDialogButton.setLayoutData(midGridData);
		this.okButton = new Button(this.shell, SWT.NONE);
		this.okButton.setText("OK");
		GridData okGridData = new GridData();
		okGridData.horizontalAlignment = SWT.END;
		okGridData.horizontalSpan = 2;
		this.okButton.setLayoutData(okGridData);
		this.okButton.addSelectionListener(new ExitOkListener(this));
		this.cancelButton = new Button(this.shell, SWT.NONE);
		this.cancelButton.setText(Drarania.getResourceBundle().getLocaleBundles()
				.getMessage("dialog.settings.cancel"));
		this.cancelButton.addSelectionListener(new CancelListener(this));
		GridData cancelGridData = new GridData();
		this.cancelButton.setLayoutData(cancelGridData);
		// Packing first gives the shell its computed size, which the centring below needs.
		this.shell.pack();
		this.shell.layout();

		Monitor primary = this.display.getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = this.shell.getBounds();
		// Centres on the primary monitor, adding its origin so offset monitors work; e.g. bounds.x
		// 0, width 1920 and a 400-wide shell give x = 0 + (1920 - 400) / 2 = 760.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		this.shell.setLocation(x, y);
	}

	/**
	 * Open the dialog.
	 */
	public void open() {
		// open only shows the shell built by the constructor and brings it to the front.
		if (this.shell != null) {
			this.shell.open();
			this.shell.forceActive();
		}
	}
}
