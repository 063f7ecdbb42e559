package drarania.config;

final class VpnOnlyFilterThread extends Thread {

    private final VpnOnlyFilterListener listener;

    VpnOnlyFilterThread(VpnOnlyFilterListener vpnOnlyFilterListener) {
        this.listener = vpnOnlyFilterListener;
    }

    /**
     * Disables filters and stores vpnonly=true, without saving to disk, then refreshes the dialog.
     */
    public final void run() {
        ConfigurationManager.getInstance().setVpnOnly(true);
        listener.tab.changed();
    }

}
