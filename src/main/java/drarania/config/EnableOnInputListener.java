package drarania.config;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 *
 * This implementation of the ModifyListener simply sets the
 * save settings button enabled.
 *
 */
final class EnableOnInputListener implements ModifyListener {
    private SettingsDialog settings;

    EnableOnInputListener(SettingsDialog settings) {
        this.settings = settings;
    }

    public final void modifyText(ModifyEvent arg0) {
        // applyButton may still be null; the event is then ignored.
        if (settings.applyButton != null)
            settings.applyButton.setEnabled(true);
    }
}
