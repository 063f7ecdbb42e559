/*
 * Encrypts and decrypts streams with AES in CBC mode, using a 128-bit key derived from the
 * password by PBKDF2 with HMAC-SHA1 and 65536 iterations. encrypt writes a header holding a magic
 * line, the IV and the salt ahead of the cipher text. decrypt reads that header back, and passes
 * input that lacks the magic line through unchanged. Both record the last IV, salt and cipher text
 * in the static lastParams, which every instance shares.
 */
package drarania.util;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

public final class PasswordCipher {
    private final String password;
    private final SecretKeyFactory keyFactory;

    /**
     * Index 0 holds the IV, 1 the salt and 2 the cipher text from the most recent call on any
     * instance.
     */
    private static byte[][] lastParams = new byte[3][];

    public PasswordCipher(final String password) throws NoSuchAlgorithmException {
        this.password = password;

        this.keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
    }

    public final void decryptFile(String inFile, String outFile) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        File f = new File(inFile);
        FileOutputStream out = new FileOutputStream(outFile);
        try {
            this.decrypt(new FileInputStream(f), out);
        } finally {
            // decrypt closes out itself; this close covers the case where it throws first.
            out.close();
        }
    }

    public final void decrypt(final InputStream in, final OutputStream out) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        BufferedInputStream bis = new BufferedInputStream(in);
        // The mark covers the nine magic bytes, so reset can rewind to the start when they don't
        // match.
        bis.mark(9);
        boolean hasMagicSeq = true;
        byte[] magic = "=SF_ENC=\n".getBytes();
        for (byte magicByte : magic) {
            if (bis.read() != magicByte) {
                hasMagicSeq = false;
                break;
            }
        }

        if (hasMagicSeq) {
            // Each length is one byte, read back as 0 to 255; encrypt writes 16 for the AES IV and
            // 20 for the SHA-1 salt.
            int ivLength = bis.read();
            byte[] iv = new byte[ivLength];
            bis.read(iv);
            int saltLength = bis.read();
            byte[] salt = new byte[saltLength];
            bis.read(salt);

            // Everything after the salt is cipher text, and it is read into memory whole.
            byte[] edata = IOUtils.toByteArray(bis);

            lastParams[0] = iv;
            lastParams[1] = salt;
            lastParams[2] = edata;

            bis.close();

            // Must use the same salt, iteration count and key length as encrypt, or the derived
            // key differs and doFinal typically fails with BadPaddingException.
            PBEKeySpec spec = new PBEKeySpec(this.password.toCharArray(), salt, 65536, 128);
            SecretKey tmp = keyFactory.generateSecret(spec);
            SecretKeySpec secret = new SecretKeySpec(tmp.getEncoded(), "AES");
            Cipher dc = Cipher.getInstance("AES/CBC/PKCS5Padding");
            dc.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(iv));
            byte[] ddata = dc.doFinal(edata);
            out.write(ddata);
        } else {
            // With no magic line the data is treated as plain and copied from the start.
            bis.reset();
            IOUtils.copy(bis, out);
            bis.close();
        }
        // out is closed in both branches, so the caller cannot write to it afterwards.
        out.close();
    }

    public final void encrypt(final InputStream in, final OutputStream out) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, InvalidParameterSpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        SecureRandom rnd = SecureRandom.getInstance("SHA1PRNG");
        // The salt is the 20-byte SHA-1 digest of the decimal text of a random int.
        String saltString = new Integer(rnd.nextInt()).toString();
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        BufferedInputStream bis = new BufferedInputStream(in);

        byte[] salt = md.digest(saltString.getBytes());

        PBEKeySpec spec = new PBEKeySpec(this.password.toCharArray(), salt, 65536, 128);
        SecretKey tmp = keyFactory.generateSecret(spec);
        SecretKeySpec secret = new SecretKeySpec(tmp.getEncoded(), "AES");

        Cipher ec = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // No IV is given here, so the cipher picks a random one, which is read back from its
        // parameters below.
        ec.init(Cipher.ENCRYPT_MODE, secret);
        byte[] data = IOUtils.toByteArray(bis);

        AlgorithmParameters params = ec.getParameters();
        IvParameterSpec ivParameterSpec = params.getParameterSpec(IvParameterSpec.class);
        byte[] iv = ivParameterSpec.getIV();
        byte[] edata = ec.doFinal(data);

        DataOutputStream dos = new DataOutputStream(out);

        // header: magic, IV length + IV, salt length + salt, then the cipher text
        dos.write("=SF_ENC=\n".getBytes());
        // With a 16-byte IV and a 20-byte salt, the header comes to 9 + 1 + 16 + 1 + 20 = 47
        // bytes.
        dos.writeByte(iv.length);
        dos.write(iv);
        dos.writeByte(salt.length);
        dos.write(salt);
        dos.write(edata);
        dos.close();

        lastParams[0] = iv;
        lastParams[1] = salt;
        lastParams[2] = edata;
    }
}
