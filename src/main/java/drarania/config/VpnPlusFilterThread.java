package drarania.config;

final class VpnPlusFilterThread extends Thread {

    private final VpnPlusFilterListener listener;

    VpnPlusFilterThread(VpnPlusFilterListener vpnPlusFilterListener) {
        this.listener = vpnPlusFilterListener;
    }

    /**
     * Switches filters back on and stores vpnonly=false, without saving to disk, then refreshes the
     * dialog.
     */
    public final void run() {
        ConfigurationManager.getInstance().setVpnOnly(false);
        listener.tab.changed();
    }

}
