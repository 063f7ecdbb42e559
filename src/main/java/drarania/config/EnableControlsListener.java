/*
 * Re-enables the proxy authentication toggle, address and port of the owning dialog and enables
 * apply; the user and password fields keep whatever state they already have.
 */
package drarania.config;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class EnableControlsListener extends SelectionAdapter
{
    private SettingsDialog owner;

    EnableControlsListener(SettingsDialog settings)
    {
        owner = settings;
    }

    @Override
    public final void widgetSelected(SelectionEvent arg0)
    {
        owner.proxyAuthButton.setEnabled(true);
        owner.proxyAddress.setEnabled(true);
        owner.proxyPort.setEnabled(true);
        owner.applyButton.setEnabled(true);
    }
}
