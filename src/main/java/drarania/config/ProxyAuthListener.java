package drarania.config;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ProxyAuthListener extends SelectionAdapter {
    private SettingsDialog settings;

    ProxyAuthListener(SettingsDialog settings) {
        this.settings = settings;
    }

    /**
     * Any toggle marks the settings as changed. The stored credentials are cleared by save, so
     * Cancel keeps them.
     */
    public final void widgetSelected(SelectionEvent e) {
        settings.applyButton.setEnabled(true);
        if (settings.proxyAuthButton.getSelection()) {
            settings.proxyUser.setEnabled(true);
            settings.proxyPassword.setEnabled(true);
        } else {
            settings.proxyUser.setEnabled(false);
            settings.proxyPassword.setEnabled(false);
        }
    }
}
