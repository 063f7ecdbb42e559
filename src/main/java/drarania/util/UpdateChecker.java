/*
 * Checks for a newer client package and stages it. checkForUpdates reads the installed version,
 * fetches the latest one through open and readFirstLine, compares the two with
 * Environment.isNewerVersion, and asks the user through the UpdateStep when updates are set to
 * "ask". It then downloads the package into a .part file, moves it into place and reports back
 * through step.notifyDownloaded. Any exception on the way is logged and swallowed, so the caller
 * never sees one and nothing is staged.
 */
package drarania.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import drarania.Version;
import drarania.config.ConfigurationManager;
import drarania.update.UpdateStep;

/**
 * Asks the update server (sys.updatesServer) for the newest version: a GET of that URL whose
 * first body line is the version. A newer package is fetched from drarania-VERSION.jar next to
 * it and staged as updates/dist/drarania.jar in the data directory for UpdateFinalizer.
 */
public final class UpdateChecker {
    private static final Logger LOG = Logger.getInstance();

    public void checkForUpdates(UpdateStep step) {
        ConfigurationManager config = ConfigurationManager.getInstance();
        String server = config.getUpdatesServer();
        if (server == null) {
            LOG.logLine("UpdateChecker: no update server set");
            return;
        }
        try {
            String installed = Version.getVersion();
            String latest = readFirstLine(open(new URL(server)));
            LOG.logLine("UpdateChecker: installed " + installed + ", latest " + latest);
            // An equal or older latest version ends the check here, with nothing downloaded.
            if (!Environment.isNewerVersion(installed, latest)) {
                return;
            }
            // Only the "ask" setting asks the user; any other value goes straight on to the
            // download.
            if (config.getUpdates().equals("ask") && !step.askToUpdate()) {
                LOG.logLine("UpdateChecker: update declined");
                return;
            }
            URL packageUrl = new URL(new URL(server), "drarania-" + latest + ".jar");
            File dist = new File(Environment.getDataPath(), "updates" + File.separator + "dist");
            dist.mkdirs();
            // The download goes to a .part file first, so a broken transfer never leaves a
            // half-written drarania.jar behind.
            File part = new File(dist, "drarania.jar.part");
            InputStream in = open(packageUrl);
            try {
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } finally {
                in.close();
            }
            // With ATOMIC_MOVE the jar appears whole or not at all. Where the file system cannot
            // move atomically, Files.move throws, and that failure is logged below.
            Files.move(part.toPath(), new File(dist, "drarania.jar").toPath(),
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            LOG.logLine("UpdateChecker: staged " + packageUrl);
            step.notifyDownloaded();
        } catch (Exception e) {
            LOG.logError("UpdateChecker: update check failed", e);
        }
    }

    private static InputStream open(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.addRequestProperty("User-Agent", Environment.getUserAgent());
        // A 5 s connect timeout and a 10 s read timeout make a stalled server end the check with
        // an exception instead of hanging it.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        // Any status other than 200 becomes an IOException that carries the URL, the code and the
        // message.
        if (conn.getResponseCode() != 200) {
            throw new IOException(url + ": " + conn.getResponseCode() + " " + conn.getResponseMessage());
        }
        return conn.getInputStream();
    }

    private static String readFirstLine(InputStream in) throws IOException {
        // Closing this reader also closes the connection's stream.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line = reader.readLine();
            // An empty body gives null; otherwise surrounding whitespace is trimmed off the
            // version.
            return line == null ? null : line.trim();
        } finally {
            reader.close();
        }
    }
}
