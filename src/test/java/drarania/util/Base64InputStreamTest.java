/*
 * Checks Base64InputStream in both directions on the same 100 bytes. With false it decodes
 * MIME-wrapped Base64 back to the raw bytes. With true it encodes the raw bytes, and the result
 * must equal the unwrapped standard encoding.
 */
package drarania.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class Base64InputStreamTest {

    @Test
    void decodesBase64SkippingLineBreaksUpToThePaddingAndEncodes() throws Exception {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            // The cast wraps the product modulo 256, so the data spans many values, including
            // negative bytes; for example i = 7 gives 259, stored as 3.
            data[i] = (byte) (i * 37);
        }
        // 100 bytes give 34 groups, which is 136 characters ending in "==" padding. The MIME
        // encoder breaks lines at 76 characters with CRLF, so the stream must skip one line break.
        byte[] text = java.util.Base64.getMimeEncoder().encode(data);
        assertArrayEquals(data, new Base64InputStream(new ByteArrayInputStream(text), false).readAllBytes());
        // and the other way
        assertArrayEquals(java.util.Base64.getEncoder().encode(data),
                new Base64InputStream(new ByteArrayInputStream(data), true).readAllBytes());
    }
}
