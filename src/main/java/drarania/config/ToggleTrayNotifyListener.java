/*
 * Toggles trayNotify by negation rather than reading the control, then enables apply; an extra or
 * missed event leaves the field out of step.
 */
package drarania.config;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ToggleTrayNotifyListener implements Listener
{
    private SettingsDialog owner;

    ToggleTrayNotifyListener(SettingsDialog settings)
    {
        owner = settings;
    }

    @Override
    public final void handleEvent(Event arg0)
    {
        owner.trayNotify = !owner.trayNotify;
        owner.applyButton.setEnabled(true);
    }
}
