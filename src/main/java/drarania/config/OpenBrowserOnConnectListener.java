/*
 * Copies the given button's current selection into the dialog's openBrowserOnConnect field and
 * enables apply; reading the widget keeps the field matching the checkbox however many events
 * arrive.
 */
package drarania.config;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class OpenBrowserOnConnectListener implements Listener
{
    private Button button;
    private SettingsDialog owner;

    OpenBrowserOnConnectListener(SettingsDialog settings, Button button)
    {
        owner = settings;
        this.button = button;
    }

    @Override
    public final void handleEvent(Event arg0)
    {
        owner.openBrowserOnConnect = button.getSelection();
        owner.applyButton.setEnabled(true);
    }
}
