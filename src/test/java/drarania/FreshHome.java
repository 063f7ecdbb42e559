package drarania;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Each test class runs in a JVM of its own; this gives it an empty $HOME (surefire points HOME
 * into target/), so no class sees the data dir another one left.
 */
public final class FreshHome implements BeforeAllCallback {

	@Override
	public void beforeAll(ExtensionContext context) throws IOException {
		File home = new File(System.getenv("HOME"));
		// Only the test home that the pom sets is emptied, never a user's.
		if (!home.getName().equals("test-home"))
			return;
		if (home.exists()) {
			try (Stream<java.nio.file.Path> files = Files.walk(home.toPath())) {
				files.sorted(Comparator.reverseOrder()).map(p -> p.toFile()).filter(f -> !f.equals(home)).forEach(File::delete);
			}
		}
		home.mkdirs();
	}
}
