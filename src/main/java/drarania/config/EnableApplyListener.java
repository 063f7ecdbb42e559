/*
 * Enables the owning dialog's apply button and does nothing else, so any event it is attached to
 * marks the settings as modified.
 */
package drarania.config;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class EnableApplyListener implements Listener
{
    private SettingsDialog owner;

    EnableApplyListener(SettingsDialog settings)
    {
        owner = settings;
    }

    @Override
    public final void handleEvent(Event event)
    {
        owner.applyButton.setEnabled(true);
    }
}
