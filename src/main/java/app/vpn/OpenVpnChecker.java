/*
 * Reports whether an openvpn executable can be started, trying the configured OpenVPN directory
 * first and then the bare name on the system path. checkAvailable stores the result in installed,
 * which isAvailable and getErrorMessage then report; before the first check they report not
 * installed. A separate factory builds an HTTP analytics sink from the client ID and the
 * configured analytics URL.
 */
package app.vpn;

import java.io.IOException;

import drarania.Drarania;
import drarania.analytics.AnalyticsSink;
import drarania.analytics.HttpAnalyticsSink;
import drarania.config.ConfigurationManager;
import drarania.util.ClientIDManager;

public class OpenVpnChecker implements VpnChecker {

    private boolean installed;

    public final boolean isAvailable() {
        return installed;
    }

    public final String getErrorMessage() {
        if (installed)
            return null;

        return Drarania.getResourceBundle().getLocaleBundles().getMessage("checker.noopenvpn");
    }

    public final boolean checkAvailable() {
        try {
            final String openVpnDir = Drarania.getConfig().getOpenVpnDir();

            if (openVpnDir != null
                    && runCommand(openVpnDir
                            + System.getProperty("file.separator")
                            + "openvpn", "--version"))
                installed = true;
            else if (runCommand("openvpn", "--version"))
                installed = true;
            else
                installed = false;
        } catch (Exception e) {
            // Any failure, such as reading the configuration, also counts as not installed.
            installed = false;
        }

        return installed;
    }

    private static boolean runCommand(String... command) {
        try {
            // Success means only that the process started; its exit status and output are not
            // read.
            Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public static AnalyticsSink createAnalyticsTracker()
            throws IOException {
        final ClientIDManager clientIDManager = new ClientIDManager();
        return new HttpAnalyticsSink(clientIDManager.getClientId().toString(),  ConfigurationManager.getInstance().getAnalyticsUrl());
    }
}
