/*
 * Flips connectOnLaunch on each event instead of reading the widget, so the field must start out
 * matching the control; it also enables apply.
 */
package drarania.config;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ToggleConnectOnLaunchListener implements Listener
{
    private SettingsDialog owner;

    ToggleConnectOnLaunchListener(SettingsDialog settings)
    {
        owner = settings;
    }

    @Override
    public final void handleEvent(Event arg0)
    {
        owner.connectOnLaunch = !owner.connectOnLaunch;
        owner.applyButton.setEnabled(true);
    }
}
