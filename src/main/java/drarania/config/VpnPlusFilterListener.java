package drarania.config;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class VpnPlusFilterListener implements Listener {

    private FilterSettingsTab tab;
    VpnPlusFilterListener(FilterSettingsTab filterSettingsTab) {
        this.tab = filterSettingsTab;
    }

    public final void handleEvent(Event event) {
        // SWT also sends Selection to the radio button that loses the selection
        if (!((Button) event.widget).getSelection()) return;
        FilterSettingsTab.log.logLine("VPN plus filters selected");
        // The filter change runs off the UI thread; refresh is called without waiting for it.
        new VpnPlusFilterThread(this).start();
        tab.callback.refresh();
    }
}
