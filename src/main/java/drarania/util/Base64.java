package drarania.util;

/**
 * Standard Base64 (RFC 4648) groups: 3 bytes to 4 characters and back.
 */
final class Base64 {

    private static final byte[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

    /**
     * Value of each 7-bit character: 0-63 for the alphabet, -1 for the '=' padding, -9 for every
     * other character (whitespace included), which readers skip.
     */
    static final byte[] DECODE_TABLE = new byte[128];

    static {
        java.util.Arrays.fill(DECODE_TABLE, (byte) -9);
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODE_TABLE[ALPHABET[i]] = (byte) i;
        }
        DECODE_TABLE['='] = -1;
    }

    /**
     * Decodes 4 characters into up to 3 bytes and returns how many were written.
     */
    static int decode4to3(byte[] src, int srcOff, byte[] dst, int dstOff) {
        int bits = 0;
        for (int i = 0; i < 4; i++) {
            byte v = DECODE_TABLE[src[srcOff + i] & 0x7F];
            bits = (bits << 6) | (v < 0 ? 0 : v);
        }
        dst[dstOff] = (byte) (bits >> 16);
        if (src[srcOff + 2] == '=') {
            return 1;
        }
        dst[dstOff + 1] = (byte) (bits >> 8);
        if (src[srcOff + 3] == '=') {
            return 2;
        }
        dst[dstOff + 2] = (byte) bits;
        return 3;
    }

    /**
     * Encodes the first numSigBytes (1-3) bytes into 4 characters, padded with '='.
     */
    static byte[] encode3to4(byte[] src, int srcOff, int numSigBytes, byte[] dst, int dstOff) {
        int bits = 0;
        for (int i = 0; i < 3; i++) {
            bits = (bits << 8) | (i < numSigBytes ? src[srcOff + i] & 0xFF : 0);
        }
        for (int i = 0; i < 4; i++) {
            dst[dstOff + i] = i <= numSigBytes ? ALPHABET[(bits >> (18 - 6 * i)) & 0x3F] : (byte) '=';
        }
        return dst;
    }
}
