/*
 * Runs DiagnosticBundler's main in a separate JVM, with a temporary directory as its working
 * directory. It checks that exactly one drarania_diag_*.zip appears there, holding sysconfig.dump,
 * programdir.txt, processes.txt and the data dir's drarania.conf under drarania/. The data dir and
 * an empty config file are created first so the bundle has a config file to pick up.
 */
package drarania.diagnostics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import drarania.util.Environment;

class DiagnosticBundlerTest {

	@Test
	void mainWritesTheBundleIntoTheCurrentDirectory(@TempDir File dir) throws Exception {
		File data = new File(Environment.getDataPath());
		data.mkdirs();
		new File(data, "drarania.conf").createNewFile();
		// Uses the running JVM's own java binary and class path, so the child sees the same
		// classes as the test.
		Process main = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), DiagnosticBundler.class.getName())
				.directory(dir).redirectErrorStream(true).start();
		// Output is read to the end before waitFor, so the child cannot stall on a full pipe. The
		// text is then used as the failure message.
		String out = new String(main.getInputStream().readAllBytes());
		assertTrue(main.waitFor(120, TimeUnit.SECONDS));
		assertEquals(0, main.exitValue(), out);

		// Only names with the bundle prefix and .zip suffix count, so other files in the directory
		// do not affect the count of one.
		File[] bundles = dir.listFiles((d, n) -> n.startsWith("drarania_diag_") && n.endsWith(".zip"));
		assertEquals(1, bundles.length, out);
		try (ZipFile zip = new ZipFile(bundles[0])) {
			List<String> names = Collections.list(zip.entries()).stream().map(e -> e.getName()).collect(Collectors.toList());
			for (String name : new String[] { "sysconfig.dump", "programdir.txt", "processes.txt", "drarania/drarania.conf" })
				assertTrue(names.contains(name), name + " not in " + names);
		}
	}
}
