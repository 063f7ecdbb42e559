/*
 * Event named CRASH-JAVA-EXCEPTION whose stacktrace field holds the whole text of a given file,
 * decoded in the platform default charset. If reading fails, the event is still built, just
 * without that field.
 */
package drarania.util.bootstrap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public final class CrashEvent extends Event {
	
	private static String readFile(File file, Charset encoding) 
	throws IOException {
		FileInputStream stream = new FileInputStream(file);
		try {
			Reader reader = new BufferedReader(new InputStreamReader(stream, encoding));
			StringBuilder builder = new StringBuilder();
			char[] buffer = new char[8192];
			int read;
			// The loop ends when read returns -1 at end of input; a zero-length read cannot occur
			// because the buffer length is 8192.
			while ((read = reader.read(buffer, 0, buffer.length)) > 0) {
				builder.append(buffer, 0, read);
			}
			return builder.toString();
		} finally {
			// Closing the underlying stream in finally releases the file even if decoding throws
			// part way.
			stream.close();
		}
	}
	
	public CrashEvent(File stacktrace) {
		super();
		try {
			putField("stacktrace", readFile(stacktrace, Charset.defaultCharset()));
		} catch (IOException e) {
			// We tried.
		}
	}

	@Override
	public final String getName() {
		return "CRASH-JAVA-EXCEPTION";
	}

}
