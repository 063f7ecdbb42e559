/*
 * Builds the Filters tab of the settings dialog: two wrapped description labels and a pair of
 * radio buttons that choose between VPN plus filters and VPN only. The initial selection mirrors
 * the stored vpnonly setting. A selected button's listener starts a thread that changes the
 * setting, and that thread calls changed, which hands the refresh back to the UI thread through
 * the callback.
 */
package drarania.config;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import drarania.Drarania;
import drarania.util.Logger;

public final class FilterSettingsTab {
	/**
	 * Shared with the two radio button listeners, which log through it.
	 */
	static final Logger log = Logger.getInstance();
	/**
	 * Invoked by changed, on the UI thread, after a filter thread has stored the new mode.
	 */
	FilterTabCallback callback;

	private final TabItem tab;
	private Composite composite = null;
	private Button vpnOnlyButton = null;
	private Button vpnPlusButton = null;

    public FilterSettingsTab(TabFolder tabFolder, FilterTabCallback callback) {
		this.callback = callback;
		tab = new TabItem(tabFolder, SWT.NONE);
		tab.setText(Drarania.getResourceBundle().getLocaleBundles().getMessage(
						"dialog.settings.tab.filters"));
		// The composite is parented to the tab folder itself, because SWT shows a tab's control
		// only if it is a child of the folder.
		composite = new Composite(tab.getParent(), SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 20;
		gridLayout.marginBottom = 10;
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;

		composite.setLayout(gridLayout);
		GridData gridData;

		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;

		Label filtersLabel = new Label(composite, SWT.WRAP);

		filtersLabel.setText(Drarania.getResourceBundle().getLocaleBundles().getMessage(
						"dialog.filters.description.1"));

		filtersLabel.setLayoutData(gridData);

		GridData secondGridData;
		secondGridData = new GridData();
		secondGridData.horizontalAlignment = GridData.FILL;
		secondGridData.verticalAlignment = GridData.FILL;
		secondGridData.grabExcessHorizontalSpace = true;
		Label filtersLabel2 = new Label(composite, SWT.WRAP);
		filtersLabel2.setText(Drarania.getResourceBundle().getLocaleBundles().getMessage(
						"dialog.filters.description.2"));
		filtersLabel2.setLayoutData(secondGridData);

		GridData plusButtonGridData;
		plusButtonGridData = new GridData();
		plusButtonGridData.horizontalAlignment = GridData.CENTER;
		plusButtonGridData.grabExcessHorizontalSpace = true;

		vpnPlusButton = new Button(composite, SWT.RADIO);
		vpnPlusButton.setText(Drarania.getResourceBundle().getLocaleBundles().getMessage(
						"dialog.filters.opt.vpnplus"));
		vpnPlusButton.addListener(SWT.Selection, new VpnPlusFilterListener(this));
		vpnPlusButton.setLayoutData(plusButtonGridData);

		GridData vpnButtonGridData;
		vpnButtonGridData = new GridData();
		vpnButtonGridData.horizontalAlignment = GridData.CENTER;
		vpnButtonGridData.grabExcessHorizontalSpace = true;

		vpnOnlyButton = new Button(composite, SWT.RADIO);
		vpnOnlyButton.setText(Drarania.getResourceBundle().getLocaleBundles().getMessage(
						"dialog.filters.opt.vpnonly"));
		vpnOnlyButton.addListener(SWT.Selection, new VpnOnlyFilterListener(this));
		vpnOnlyButton.setLayoutData(vpnButtonGridData);

		// setSelection called from code sends no Selection event, so setting the initial state
		// here starts no filter thread.
		boolean vpnOnly = ConfigurationManager.getInstance().isVpnOnly();

		if (vpnOnly) {
			vpnOnlyButton.setSelection(true);
		} else {
			vpnPlusButton.setSelection(true);
		}
		tab.setControl(composite);
	}

	/**
	 * Called by a filter thread once its mode change is stored: refreshes the dialog on the UI
	 * thread, unless it was closed meanwhile.
	 */
	final void changed() {
		// asyncExec queues the check and the callback on the display thread and returns to the
		// filter thread at once, since SWT widgets may only be touched on that thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!composite.isDisposed())
					callback.refresh();
			}
		});
	}
}
