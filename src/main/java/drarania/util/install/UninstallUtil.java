package drarania.util.install;

import java.io.IOException;
import java.util.UUID;

import drarania.util.ClientIDManager;
import drarania.util.Logger;
import drarania.util.net.BrowserLauncher;

/**
 * This is a platform independent uninstallation client.
 * It simply retrieves the client ID of the client, and opens
 * a browser to a specific exit URL with this client ID.
 *
 */
public class UninstallUtil {

    private static final Logger log = Logger.getInstance();

    public static void main(String[] argv) {

        // The browser opens only after the client ID is read; if reading fails, only the error is
        // logged.
        ClientIDManager idman = new ClientIDManager();

        UUID id = null;

        try {
            id = idman.getClientId();
            log.logLine("Client ID generated was: " + id);

            // The ID is appended in its UUID string form.
            String exitURL = "http://register.vpnclient.example/v2/uninstall/?id=" + id;
            BrowserLauncher.openURL(exitURL);
        } catch (IOException ex) {
            log.logError("Could not retrieve client ID", ex);
            return;
        }

    }
    
}
