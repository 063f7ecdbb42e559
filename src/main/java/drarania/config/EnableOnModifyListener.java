package drarania.config;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 *
 * This implementation of the ModifyListener simply sets the
 * save settings button enabled.
 *
 */
final class EnableOnModifyListener implements ModifyListener {

    private SettingsDialog settings;

    EnableOnModifyListener(SettingsDialog settings) {
        this.settings = settings;
    }

    public final void modifyText(ModifyEvent arg0) {
        // applyButton may still be null; the event is then ignored instead of throwing.
        if (settings.applyButton != null)
            settings.applyButton.setEnabled(true);
    }
}
