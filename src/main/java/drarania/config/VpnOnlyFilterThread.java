package drarania.config;

final class VpnOnlyFilterThread extends Thread {

    VpnOnlyFilterThread(VpnOnlyFilterListener vpnOnlyFilterListener) {
    }

    /**
     * Disables filters and stores vpnonly=true, without saving to disk.
     */
    public final void run() {
        ConfigurationManager.getInstance().setVpnOnly(true);
    }

}
