/*
 * Keeps one random UUID per installation in the .marker file under the data directory. getClientId
 * returns the stored value, or creates and writes a new one when the file is missing or its first
 * line is empty. Every read and the create step run inside one static lock, so threads in this JVM
 * never generate two IDs; other processes are not coordinated by it.
 */
package drarania.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * Logic for creating and retrieving the client ID file.
 */
public class ClientIDManager {
    private static Logger log = Logger.getInstance();

    /** Shared by all instances to serialize access to the marker file */
    private static final Object lock = new Object();

    /** Marker file location: home/.marker */
    private final File markerFile = new File(Environment.getDataPath(), ".marker");

    /**
     * Get the client ID for this installation
     */
    public final UUID getClientId() throws IOException {
        synchronized (lock) {
            if (!markerFile.exists()) {
                return createClientId();
            }
            FileReader fr = new FileReader(markerFile);
            BufferedReader br = new BufferedReader(fr);
            String line = br.readLine();
            br.close();
            if (line == null) {
                return createClientId();
            }

            // A first line that is not a UUID throws IllegalArgumentException, which is unchecked
            // and not wrapped in IOException.
            return UUID.fromString(line);
        }
    }

    /**
     * @return the new client ID
     */
    private UUID createClientId() throws IOException {
        UUID cid = UUID.randomUUID();
        // FileWriter truncates any existing file and throws FileNotFoundException, an IOException,
        // if the data directory does not exist.
        FileWriter fw = new FileWriter(markerFile);
        BufferedWriter bw = new BufferedWriter(fw);
        bw.write(cid.toString());
        bw.close();
        return cid;
    }

    public static void main(String[] args) {
        log.setStderrEnabled(false);
        log.logLine("Generating Client ID");
        ClientIDManager manager = new ClientIDManager();
        try {
            UUID cid = manager.getClientId();
            log.logLine("ID file: " + manager.markerFile);
            log.logLine("Client ID generated was: " + cid);
            System.out.println(cid);
        } catch (IOException e) {
            log.logError("Could not retrieve client ID", e);
        }
    }
}
