/*
 * Greys out all five proxy controls of the owning SettingsDialog and enables its apply button, so
 * switching proxy use off counts as a pending change.
 */
package drarania.config;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class DisableAllControlsListener extends SelectionAdapter
{
    private SettingsDialog owner;

    DisableAllControlsListener(SettingsDialog settings)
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
        // Apply becomes available even though no text field was edited.
        owner.applyButton.setEnabled(true);
    }
}
