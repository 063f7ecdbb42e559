/*
 * Loads the server list by decrypting a file from the data path into memory, parsing each line
 * into a host- or IP-based entry, and appending fixed flux entries. loadConfig is the public entry
 * point: it runs readServerList and then validate, so callers get either a checked list or a
 * ConfigException. Read and decrypt failures are logged and turned into ConfigReadException. The
 * logger set at construction is the only state.
 */
package drarania.connection.preflight;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import drarania.config.ConfigurationManager;
import drarania.connection.config.ConfigList;
import drarania.connection.config.FixedConfig;
import drarania.connection.config.FluxConfig;
import drarania.connection.config.HostConfig;
import drarania.connection.config.Protocol;
import drarania.util.Environment;
import drarania.util.Logger;
import drarania.util.PasswordCipher;
import drarania.util.bootstrap.EventLogger;

public class ServerConfigManager {

	private final Logger logger;

    /**
     * Uses the default Logger/EventLogger implementations
     */
    public ServerConfigManager() {
        this.logger = Logger.getInstance();
        EventLogger.getInstance();
    }

    /**
     * Specify the Logger/EventLogger implementations
     */
    private ServerConfigManager(Logger logger, final EventLogger eventsLogger) {
        this.logger = logger;
    }
    
    /**
     * Returns null unchanged for null input; otherwise throws ConfigException when
     * countConnectable and countResolvable are both zero, and returns the same list.
     */
    private static ConfigList validate(final ConfigList configs) throws ConfigException {
        if(configs == null) {
            return null;
        }
        configs.anyValid();
        if(configs.countConnectable() == 0 && configs.countResolvable() == 0) {
            throw new ConfigException();
        }
        return configs;
    }

    /**
     * Load server details from file.
     * 
     * @return the server list
     * @throws ConfigException if no servers found 
     */
    public final ConfigList loadConfig() throws ConfigException {
        // readServerList never returns null, so this either returns a list that passed validate or
        // throws; ConfigReadException extends ConfigException, so one catch covers both.
        return validate(readServerList());
    }

    /**
     * readServerList goes and reads the server list from the server list file
     *
     * @return The serverList value
     * @throws ConfigReadException if it is not possible to open the server list config file
     */
    private ConfigList readServerList() throws ConfigReadException {
        BufferedReader in = null;
        // Domain entries go in here as they are read, while IP entries wait in fixedValues so they
        // can be shuffled and placed last.
        ConfigList serverStoreInst = new ConfigList();
        List fixedValues = new LinkedList();
        try {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
			File configFile = new File(Environment.getDataPath(), ConfigurationManager.getInstance().getServerFile());
	        logger.logLine("Obtaining list of servers from: " + configFile.getAbsolutePath());
            FileInputStream fis = new FileInputStream(configFile);
            try {
				// Decrypt the data file to buffer, which will be read as
				// BufferedReader below
				PasswordCipher cipher = new PasswordCipher("CONFIG_KEY_PLACEHOLDER");
				cipher.decrypt(fis, result);
			} catch (Exception e) {
				// Wrapping any decryption failure as IOException routes it to the handler below,
				// which logs it and throws ConfigReadException.
				throw new IOException(e);
			}
        	in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(result.toByteArray())));
            String serverLine;
            while ((serverLine = in.readLine()) != null) {
                String splits[] = serverLine.split(" ");
                if(splits.length != 3) continue;
                if (ConfigList.isIpAddress(splits[0])) {
                    fixedValues.add(new FixedConfig(splits[0], Integer.parseInt(splits[1]), 
                            Protocol.valueOf(splits[2].toUpperCase())));
                } else {
                    serverStoreInst.add(new HostConfig(splits[0], Integer.parseInt(splits[1]), 
                            Protocol.valueOf(splits[2].toUpperCase())));
                }
                // Add each parse entry to the server store vector
            }
            in.close();
        } catch (FileNotFoundException f) {
            logger.logError("Could not find server config file",f);
            throw new ConfigReadException();
        } catch (IOException ex) {
            logger.logError("Could not read server config file", ex);
            // in is still null when decryption failed, since the reader is built only after
            // decrypting.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e2) {
                    logger.logLine("Could not close server config file");
                }
            }
            throw new ConfigReadException();
        }
        // Counts are logged before the two FluxConfig entries are added, so the domain count
        // excludes them.
        logger.logLine("Found " + serverStoreInst.size() + " domain entries.");
        logger.logLine("Found " + fixedValues.size() + " IP entries.");
        // Final order is domain entries in file order, then FluxConfig UDP and TCP, then the IP
        // entries in random order; for example two host lines and three IP lines give a list of
        // seven.
        Collections.shuffle(fixedValues);
        serverStoreInst.add(new FluxConfig(Protocol.UDP));
        serverStoreInst.add(new FluxConfig(Protocol.TCP));
        serverStoreInst.addAll(fixedValues);
        return serverStoreInst;
    }
    
    public static void main(String args[]) throws ConfigException {
        // Goes through the private constructor with no event logger and prints the validated list.
        ServerConfigManager scm = new ServerConfigManager(Logger.getInstance(),null);
        ConfigList list = scm.readServerList();
        System.out.println(validate(list));
    }
    

}
