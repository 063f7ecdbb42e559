package drarania.config;

final class VpnPlusFilterThread extends Thread {

    VpnPlusFilterThread(VpnPlusFilterListener vpnPlusFilterListener) {
    }

    /**
     * Switches filters back on and stores vpnonly=false, without saving to disk.
     */
    public final void run() {
        ConfigurationManager.getInstance().setVpnOnly(false);
    }

}
