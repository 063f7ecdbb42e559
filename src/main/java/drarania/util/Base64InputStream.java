/*
 * Wraps a stream and hands out its bytes Base64-encoded or Base64-decoded, one group at a time.
 * read refills a small buffer from the wrapped stream whenever bufPos is -1, then returns the
 * buffered bytes one by one. The array form of read just repeats single-byte reads.
 */
package drarania.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Base64InputStream extends FilterInputStream {
    private boolean encode = false;
    private int bufPos;
    private byte[] buf;
    private int bufSize = 3;
    private int bufLen;

    public Base64InputStream(InputStream in, boolean encode) {
        super(in);
        this.encode = encode;
        // An encoded group is 4 characters, a decoded one up to 3 bytes.
        this.bufSize = encode ? 4 : 3;
        this.buf = new byte[bufSize];
        // -1 marks the buffer as empty, so the first read fills it.
        this.bufPos = -1;
    }

    @Override
    public final int read() throws IOException {
        if (this.bufPos < 0) {
            if (!encode) {
                byte[] b4 = new byte[4];
                int i = 0;
                for (i = 0; i < 4; i++) {
                    int b = 0;
                    // skip characters the decode table marks as whitespace
                    do {
                        b = in.read();
                    } while (b >= 0 && Base64.DECODE_TABLE[b & 0x7F] < -5);

                    if (b < 0) {
                        break;
                    }
                    b4[i] = (byte) b;
                }

                // If input ends before four characters are found, no group is formed, bufPos stays
                // -1 and read returns -1.
                if (i == 4) {
                    bufLen = Base64.decode4to3(b4, 0, this.buf, 0);
                    bufPos = 0;
                }
            } else {
                byte[] b3 = new byte[3];
                bufLen = 0;
                for (int i = 0; i < 3; i++) {
                    try {
                        int b = in.read();

                        if (b >= 0) {
                            b3[i] = (byte) b;
                            bufLen++;
                        }
                    } catch (IOException e) {
                        // A failure after the first byte ends the group early, and the bytes read
                        // so far are still encoded.
                        if (i == 0) {
                            throw e;
                        }
                    }
                }

                if (bufLen > 0) {
                    Base64.encode3to4(b3, 0, bufLen, buf, 0);
                    // bufLen is set to 4 whatever the input count, so each encoded group yields
                    // four characters.
                    bufLen = 4;
                    bufPos = 0;
                }
            }
        }

        if (bufPos >= 0) {
            if (bufPos >= bufLen) {
                return -1;
            }

            byte ret = buf[bufPos++];

            // After a full group has been handed out, the buffer is marked empty again. A decoded
            // group shorter than bufSize never gets here: after its last byte, bufPos equals
            // bufLen, so every later read returns -1 and the stream ends there.
            if (bufPos >= bufSize) {
                bufPos = -1;
            }

            return ret & 0xFF;
        } else {
            return -1;
        }
    }

    @Override
    public final int read(byte[] buffer, int offset, int len) throws IOException {
        int i;
        for (i = 0; i < len; i++) {
            int b = read();

            if (b >= 0) {
                buffer[offset + i] = (byte) b;
            } else {
                // If input ends after some bytes, the count so far is returned; -1 comes back only
                // when nothing was read.
                return i > 0 ? i : -1;
            }
        }

        return i;
    }
}
