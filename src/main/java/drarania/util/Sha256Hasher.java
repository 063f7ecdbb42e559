/*
 * Computes the hex SHA-256 of a string, with an optional salt fed to the digest before it; both
 * are encoded with the platform default charset.
 */
package drarania.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha256Hasher {
    private final String salt;

    public Sha256Hasher(final String salt) {
        this.salt = salt;
    }

    public Sha256Hasher() {
        this.salt = null;
    }

    public final String hash(final String str) {
        String hash = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            if (this.salt != null) {
                md.update(this.salt.getBytes());
            }
            md.update(str.getBytes());

            byte[] b = md.digest();
            BigInteger bi = new BigInteger(1, b);

            hash = bi.toString(16);
            // BigInteger drops leading zero digits, so a digest whose first byte is 0x0a gives 63
            // characters and gets one zero put back.
            while (hash.length() < 64) {
                hash = "0" + hash;
            }
        } catch (NoSuchAlgorithmException ex) {
            // On this path the method returns the empty string.
            System.err.println("Error while creating a md5 hash");
            ex.printStackTrace();
        }
        return hash;
    }
}
