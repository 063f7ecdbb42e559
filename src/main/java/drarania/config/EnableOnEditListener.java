package drarania.config;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * 
 * This implementation of the ModifyListener simply sets the save settings
 * button enabled.
 * 
 */
final class EnableOnEditListener implements ModifyListener {
    private SettingsDialog settings;

    /**
     * Instantiates a new listener for an instance of a SettingsDialog
     * 
     * @param settings
     *            The SettingsDialog to control
     */
    EnableOnEditListener(SettingsDialog settings) {
        this.settings = settings;
    }

    /**
     * Enables the Apply button on the SettingsDialog
     */
    public final void modifyText(ModifyEvent e) {
        // applyButton may still be null; the event is then ignored instead of raising a
        // NullPointerException.
        if (settings.applyButton != null)
            settings.applyButton.setEnabled(true);
    }
}
