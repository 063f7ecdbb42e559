/*
 * Each event negates launchOnStart and enables apply, so two events return the field to its
 * starting value whatever the widget shows.
 */
package drarania.config;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ToggleLaunchOnStartListener implements Listener
{
    private SettingsDialog owner;

    ToggleLaunchOnStartListener(SettingsDialog settings)
    {
        owner = settings;
    }

    @Override
    public final void handleEvent(Event arg0)
    {
        owner.launchOnStart = !owner.launchOnStart;
        owner.applyButton.setEnabled(true);
    }
}
