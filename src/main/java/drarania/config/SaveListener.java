package drarania.config;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 *
 * This SelectionAdapter saves the settings and disables the
 * apply button when saving succeeded.
 *
 */
final class SaveListener extends SelectionAdapter {

    private SettingsDialog settings;

    SaveListener(SettingsDialog settings) {
        this.settings = settings;
    }

    /**
     * If save reports failure the apply button stays enabled, so the user can try saving again.
     */
    public final void widgetSelected(SelectionEvent arg0) {
        // Run save and only disable on success
        if (settings.save())
            settings.applyButton.setEnabled(false);
    }


}
