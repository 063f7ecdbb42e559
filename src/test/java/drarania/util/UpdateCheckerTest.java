/*
 * Tests UpdateChecker.checkForUpdates against a local HttpServer. The server sends the latest
 * version at / and the package at /drarania-<latest>.jar, with 404 for anything else.
 * sys.updatesServer points at the server, sys.updates selects auto or ask, and a Step records
 * prompts and download notices. The package is staged as drarania.jar in the data dir's
 * updates/dist. setUp notes the topmost directory on the data-to-dist chain that did not exist
 * yet, so tearDown can delete only what the test created, or else just the staged file.
 */
package drarania.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import drarania.Version;
import drarania.config.ConfigurationManager;
import drarania.update.UpdateStep;

class UpdateCheckerTest {
    /**
     * The body served for the package request; the first test compares the staged file with it
     * byte for byte.
     */
    private static final byte[] PACKAGE = "new package".getBytes(StandardCharsets.UTF_8);

    private final ConfigurationManager config = ConfigurationManager.getInstance();
    private final File dist = new File(Environment.getDataPath(), "updates" + File.separator + "dist");
    private final File staged = new File(dist, "drarania.jar");
    /**
     * Topmost directory of the chain that was missing before the test, or null if all of them
     * existed.
     */
    private File created;
    private HttpServer server;
    /**
     * Read by the handler on every request, so a test can change the advertised version between
     * checks.
     */
    private String latest;
    /**
     * Counted on the server's thread each time the package path is requested.
     */
    private int packageRequests;

    /** Answers the prompt with a fixed choice and counts the calls. */
    private static final class Step implements UpdateStep {
        /**
         * false by default, so in ask mode the prompt is declined until a test sets it.
         */
        boolean answer;
        int asked;
        int executed;

        public boolean askToUpdate() {
            asked++;
            return answer;
        }

        public void notifyDownloaded() {
            executed++;
        }
    }

    @BeforeEach
    void setUp() throws Exception {
        // Skips the test rather than overwrite or delete an update already staged in the data dir.
        assumeFalse(staged.exists(), "a real staged update is in the data dir");
        // Checked from the data dir downward, so the first missing one is the highest, and
        // deleting it removes everything under it.
        for (File f : new File[] {new File(Environment.getDataPath()), dist.getParentFile(), dist}) {
            if (created == null && !f.exists()) {
                created = f;
            }
        }
        // Port 0 picks a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = null;
            if (exchange.getRequestURI().getPath().equals("/")) {
                body = (latest + "\n").getBytes(StandardCharsets.UTF_8);
            } else if (exchange.getRequestURI().getPath().equals("/drarania-" + latest + ".jar")) {
                packageRequests++;
                body = PACKAGE;
            }
            // A length of -1 sends no body with the 404; a 200 gets the exact body length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // The trailing slash matters: the version is fetched at / and the package name is appended
        // after it.
        config.setProperty("sys.updatesServer", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @AfterEach
    void tearDown() throws Exception {
        if (server != null) {
            server.stop(0);
        }
        // Both keys are removed from the Properties map directly, so the next test sees them
        // absent, not set to an empty value.
        unset("sys.updatesServer");
        unset("sys.updates");
        if (created != null) {
            FileUtils.deleteQuietly(created);
        } else {
            staged.delete();
        }
    }

    private void unset(String key) throws Exception {
        // Reaches the private properties map of the configuration singleton; no unset method is
        // used here.
        Field f = ConfigurationManager.class.getDeclaredField("properties");
        f.setAccessible(true);
        ((Properties) f.get(config)).remove(key);
    }

    @Test
    void newerVersionIsDownloadedAndAnnounced() throws Exception {
        // In auto mode a newer version is downloaded and announced without a prompt.
        latest = "99.0";
        config.setProperty("sys.updates", "auto");
        Step step = new Step();
        new UpdateChecker().checkForUpdates(step);
        assertEquals(0, step.asked);
        assertEquals(1, step.executed);
        assertArrayEquals(PACKAGE, Files.readAllBytes(staged.toPath()));
    }

    @Test
    void nothingIsDownloadedWhenDeclinedNotNewerFailingOrUnset() throws Exception {
        Step step = new Step();
        latest = "99.0";
        // In ask mode with answer false, the prompt is shown once and nothing is fetched.
        config.setProperty("sys.updates", "ask");
        new UpdateChecker().checkForUpdates(step);
        assertEquals(1, step.asked);

        // The latest version equals the running one, so there is no prompt even though the answer
        // is now true.
        latest = Version.getVersion();
        step.answer = true;
        new UpdateChecker().checkForUpdates(step);

        // Appending "missing" makes the version request go to /missing, which the handler answers
        // with 404.
        config.setProperty("sys.updatesServer", config.getUpdatesServer() + "missing");
        new UpdateChecker().checkForUpdates(step);

        // With no server configured the check must do nothing.
        unset("sys.updatesServer");
        new UpdateChecker().checkForUpdates(step);

        // Still 1: none of the last three checks reached the prompt.
        assertEquals(1, step.asked);
        assertEquals(0, step.executed);
        assertEquals(0, packageRequests);
        assertFalse(staged.exists());
    }
}
