/*
 * Small stream helpers: closing a stream without propagating IOException, and draining an
 * InputStream into a byte array by copying it in 4096-byte blocks into a
 * ChunkedByteArrayOutputStream. None of these methods close the streams they read or write.
 */
package app.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import app.util.stream.ChunkedByteArrayOutputStream;
import app.util.stream.StringBuilderWriter;

public final class IoUtils {

    static {
        StringBuilderWriter sbw = new StringBuilderWriter(4);
        PrintWriter pw;
        (pw = new PrintWriter(sbw)).println();
        pw.close();
    }

    public static void closeQuietly(InputStream input) {
        // The cast selects the Closeable overload; without it the call would resolve to this same
        // method and recurse.
        closeQuietly((Closeable) input);
    }

    public static void closeQuietly(OutputStream output) {
        closeQuietly((Closeable) output);
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }

    public static byte[] toByteArray(InputStream input) throws IOException {
        ChunkedByteArrayOutputStream output = new ChunkedByteArrayOutputStream();
        copy(input, output);
        return output.toByteArray();
    }

    // Returns -1 when the number of copied bytes does not fit in an int.
    public static int copy(InputStream input, OutputStream output)
            throws IOException {
        // The count is a long so totals above Integer.MAX_VALUE don't wrap during the loop.
        byte[] buffer = new byte[4096];
        long count = 0L;

        int n;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }
}
