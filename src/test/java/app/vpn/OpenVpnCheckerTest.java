package app.vpn;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OpenVpnCheckerTest {

	@TempDir
	File home;

	@Test
	void aStartWithoutOpenVpnShowsTheErrorState() throws Exception {
		File data = new File(home, ".drarania");
		data.mkdirs();
		new File(data, "client.ovpn").createNewFile();
		try (FileWriter w = new FileWriter(new File(data, "drarania.conf"))) {
			w.write("sys.openVPNDir=" + home + "/none\nsys.configFile=client.ovpn\nsys.auto.connect=false\n"
					+ "sys.analytics.url=http://127.0.0.1:9/\n");
		}
		ProcessBuilder client = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.io.tmpdir=" + home, "-cp", System.getProperty("java.class.path"), "Launcher")
				.redirectErrorStream(true);
		client.environment().put("HOME", home.getPath());
		// nor on the PATH
		client.environment().put("PATH", home.getPath());
		Process p = client.start();
		StringBuilder out = new StringBuilder();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			long end = System.currentTimeMillis() + 60000;
			String line;
			while ((line = r.readLine()) != null && !line.contains("UI State changing from null to")
					&& System.currentTimeMillis() < end)
				out.append(line).append('\n');
			out.append(line);
		} finally {
			p.destroy();
			p.waitFor();
		}
		assertTrue(out.toString().contains("Checker failed: OpenVPN was not found."), out.toString());
		assertTrue(out.toString().endsWith("to ERROR"), out.toString());
	}
}
