/*
 * Selection handler that disables the proxy authentication toggle, address, port, user and
 * password controls of the owner, then enables apply.
 */
package drarania.config;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class DisableControlsListener extends SelectionAdapter
{
    private SettingsDialog owner;

    DisableControlsListener(SettingsDialog settings)
    {
        owner = settings;
    }

    @Override
    public final void widgetSelected(SelectionEvent arg0)
    {
        owner.proxyAuthButton.setEnabled(false);
        owner.proxyAddress.setEnabled(false);
        owner.proxyPort.setEnabled(false);
        owner.proxyUser.setEnabled(false);
        owner.proxyPassword.setEnabled(false);
        // Disabling the controls is itself treated as an unsaved change.
        owner.applyButton.setEnabled(true);
    }
}
