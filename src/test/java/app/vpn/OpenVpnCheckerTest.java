/*
 * Runs the client in child JVMs whose HOME is a temporary directory. That directory holds a config
 * pointing sys.openVPNDir at a chosen directory, and the child's merged stdout and stderr are read
 * to see what the start-up OpenVPN check decides.
 */
package app.vpn;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OpenVpnCheckerTest {

	@TempDir
	File home;

	@Test
	void aStartWithoutOpenVpnShowsTheErrorStateWhileOneInADirectoryWithASpaceIsFound() throws Exception {
		// home/none does not exist. Output is read up to the UI state line, which is appended
		// last, so it must end in ERROR.
		String out = start(home + "/none", "UI State changing from null to");
		assertTrue(out.contains("Checker failed: OpenVPN was not found."), out);
		assertTrue(out.endsWith("to ERROR"), out);

		// an openvpn in a directory whose name holds a space is found
		File dir = new File(home, "open vpn");
		dir.mkdirs();
		// A shell script marked executable is enough for the check to find openvpn. Reading then
		// stops at the command shell line, which starts after the checks.
		Files.writeString(new File(dir, "openvpn").toPath(), "#!/bin/sh\n");
		new File(dir, "openvpn").setExecutable(true);
		out = start(dir.getPath(), "Command shell listening");
		assertFalse(out.contains("Checker failed"), out);
	}

	/**
	 * Starts the client with this OpenVPN directory; gives its output up to the line with the mark.
	 * The checks run before the command shell starts.
	 */
	private String start(String openVpnDir, String mark) throws Exception {
		File data = new File(home, ".drarania");
		data.mkdirs();
		// The empty client.ovpn exists, so the file named by sys.configFile is present.
		new File(data, "client.ovpn").createNewFile();
		try (FileWriter w = new FileWriter(new File(data, "drarania.conf"))) {
			// Analytics go to a loopback port, so no event leaves the machine.
			w.write("sys.openVPNDir=" + openVpnDir + "\nsys.configFile=client.ovpn\nsys.auto.connect=false\n"
					+ "sys.analytics.url=http://127.0.0.1:9/\n");
		}
		ProcessBuilder client = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.io.tmpdir=" + home, "-cp", System.getProperty("java.class.path"), "Launcher")
				.redirectErrorStream(true);
		// With HOME set, the child reads the .drarania directory written just above.
		client.environment().put("HOME", home.getPath());
		// nor on the PATH
		client.environment().put("PATH", home.getPath());
		Process p = client.start();
		StringBuilder out = new StringBuilder();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			// Reading stops at end of output, at the line with the mark, or after 60 s. At end of
			// output, line is null and append adds the text "null".
			long end = System.currentTimeMillis() + 60000;
			String line;
			while ((line = r.readLine()) != null && !line.contains(mark)
					&& System.currentTimeMillis() < end)
				out.append(line).append('\n');
			out.append(line);
		} finally {
			// The child is ended whatever happened, and waitFor makes sure it is gone before the
			// next start.
			p.destroy();
			p.waitFor();
		}
		return out.toString();
	}
}
