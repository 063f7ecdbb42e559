/*
 * Inverts the dialog's exitWarn field on every event and enables apply; the field stays correct
 * only if it and the checkbox start in step.
 */
package drarania.config;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ToggleExitWarnListener implements Listener
{
    private SettingsDialog owner;

    ToggleExitWarnListener(SettingsDialog settings)
    {
        owner = settings;
    }

    @Override
    public final void handleEvent(Event arg0)
    {
        owner.exitWarn = !owner.exitWarn;
        owner.applyButton.setEnabled(true);
    }
}
