/*
 * Checks that the configured VPN config file exists, either at its given path or relative to the
 * home directory, and keeps a localized error message when it doesn't; isAvailable is always true.
 */
package app.vpn;

import java.io.File;

import drarania.Drarania;

public final class VpnConfigChecker implements VpnChecker {

    private String configError;

    public final boolean isAvailable() {
        return true;
    }

    public final String getErrorMessage() {
        return configError;
    }

    public final boolean checkAvailable() {
        // Cleared first so that a passing check drops the message left by an earlier failure.
        configError = null;

        if (Drarania.getConfig().getConfigFile() == null
                || (!new File(Drarania.getConfig().getConfigFile()).exists() && !new File(
                Drarania.getHomeDirectory()
                        + System.getProperty("file.separator")
                        + Drarania.getConfig().getConfigFile()).exists())) {
            configError = Drarania.getResourceBundle().getLocaleBundles().getMessage("checker.noopenvpn.config");
        }

        if (configError != null)
            return false;

        return true;
    }
}
