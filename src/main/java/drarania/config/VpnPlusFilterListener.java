package drarania.config;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class VpnPlusFilterListener implements Listener {

    final FilterSettingsTab tab;
    VpnPlusFilterListener(FilterSettingsTab filterSettingsTab) {
        this.tab = filterSettingsTab;
    }

    public final void handleEvent(Event event) {
        // SWT also sends Selection to the radio button that loses the selection
        if (!((Button) event.widget).getSelection()) return;
        FilterSettingsTab.log.logLine("VPN plus filters selected");
        // The filter change runs on a thread of its own, which refreshes the dialog once done.
        new VpnPlusFilterThread(this).start();
    }
}
