/*
 * Checks how ConfigurationManager builds itself from three files in the data directory:
 * drarania.conf, a starter that only counts when no conf exists, and an override laid on top. The
 * test first lets getInstance read prepared files, then rebuilds the manager through its private
 * constructor with different files present, checking each time which values win, which files are
 * consumed and what is saved.
 */
package drarania.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import drarania.util.Environment;

class ConfigurationManagerTest {

	private static final File DATA = new File(Environment.getDataPath());
	private static final File CONF = new File(DATA, "drarania.conf");
	private static final File STARTER = new File(DATA, "drarania.conf.starter");
	private static final File OVERRIDE = new File(DATA, "drarania.conf.override");

	private static void write(File f, String text) throws IOException {
		try (FileWriter w = new FileWriter(f)) {
			w.write(text);
		}
	}

	private static Properties saved() throws IOException {
		Properties p = new Properties();
		try (Reader r = new FileReader(CONF)) {
			p.load(r);
		}
		return p;
	}

	@Test
	void startLoadsTheConfLaysTheOverrideOnTopAndSavesAStarterCountsOnlyOnAFirstRun() throws Exception {
		DATA.mkdirs();
		// The conf exists, so the starter's custom proxy must be ignored while the override's
		// ipUrl replaces the conf's old one.
		write(CONF, "sys.proxy=auto\nsys.ipUrl=http://127.0.0.1:1/old\n");
		write(STARTER, "sys.proxy=custom\n");
		write(OVERRIDE, "sys.ipUrl=http://127.0.0.1:1/ip\n");

		// the shared instance is built when the class is first used
		ConfigurationManager config = ConfigurationManager.getInstance();
		assertTrue(config.isLoaded());
		assertEquals("auto http://127.0.0.1:1/ip", config.getProxy() + " " + config.getIpUrl());
		// Both extra files are deleted once read, even the starter whose values were ignored.
		assertFalse(STARTER.exists());
		assertFalse(OVERRIDE.exists());
		// The saved conf keeps the merged values and gains the default management port of 9000.
		assertEquals("auto http://127.0.0.1:1/ip 9000", saved().getProperty("sys.proxy") + " "
				+ saved().getProperty("sys.ipUrl") + " " + saved().getProperty("sys.managementPort"));

		// Reflection builds new managers without replacing the shared instance.
		Constructor<ConfigurationManager> start = ConfigurationManager.class.getDeclaredConstructor();
		start.setAccessible(true);
		// Without a conf the run counts as a first one, so the starter's proxy is used.
		CONF.delete();
		write(STARTER, "sys.proxy=custom\n");
		assertEquals("custom", start.newInstance().getProxy());
		assertFalse(STARTER.exists());

		// a clean data dir: nothing is loaded and the file is written
		CONF.delete();
		assertFalse(start.newInstance().isLoaded());
		assertTrue(CONF.isFile());
	}
}
