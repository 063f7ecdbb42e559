package drarania.config;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import drarania.Drarania;
import drarania.util.PasswordCipher;

/**
 * Proxy credentials.
 */
public final class ProxyCredentials {
	/**
	 * Username.
	 */
	public String username;
	/**
	 * Password.
	 */
	public String password;
	/**
	 * Cache slot, currently unused.
	 */
	private static String cache = null;

	/**
	 * Gets the credentials file.
	 * 
	 * @return The file containing credentials.
	 */
	private static File credentialsFile() {
		// Every method here goes through this fixed name in the home directory, so renaming it
		// leaves files written under the old name unread.
		return new File(Drarania.getHomeDirectory(), "pa.pwd");
	}

	/**
	 * Private constructor.
	 * 
	 * @param credentials
	 *            The file containing credentials.
	 * @throws InvalidAlgorithmParameterException
	 *             if the algorithm parameter is invalid
	 * @throws InvalidKeyException
	 *             if the key is invalid
	 * @throws NoSuchAlgorithmException
	 *             if the algorithm is invalid
	 * @throws InvalidKeySpecException
	 *             if the key specification is invalid
	 * @throws BadPaddingException
	 *             if the padding is invalid
	 * @throws IllegalBlockSizeException
	 *             if the data is not blocked corectly
	 * @throws NoSuchPaddingException
	 *             if no such padding is available
	 */
	private ProxyCredentials(final File credentials)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		// The file holds two lines, username then password, as written by save. An I/O failure is
		// only printed, and both fields then stay null.
		try {
			PasswordCipher cipher = createCipher();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			cipher.decrypt(new FileInputStream(credentials), outputStream);
			// Decoding uses the platform default charset, which matches getBytes() in save. A file
			// written under a different default charset can read back with altered non-ASCII
			// characters.
			StringReader stringReader = new StringReader(new String(
					outputStream.toByteArray()));
			BufferedReader reader = new BufferedReader(stringReader);
			// readLine returns null for a missing line, so a file with only one line yields a null
			// password.
			this.username = reader.readLine();
			this.password = reader.readLine();
			reader.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Loads proxy credentials.
	 * 
	 * @return Credentials for the proxy.
	 * @throws InvalidAlgorithmParameterException
	 *             if the algorithm parameter is invalid
	 * @throws InvalidKeyException
	 *             if the key is invalid
	 * @throws NoSuchAlgorithmException
	 *             if the algorithm is invalid
	 * @throws InvalidKeySpecException
	 *             if the key specification is invalid
	 * @throws BadPaddingException
	 *             if the padding is invalid
	 * @throws IllegalBlockSizeException
	 *             if the data is not blocked corectly
	 * @throws NoSuchPaddingException
	 *             if no such padding is available
	 */
	public static ProxyCredentials load()
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		// Reads and decrypts the file on every call; no result is kept between calls.
		return new ProxyCredentials(credentialsFile());
	}

	/**
	 * Deletes the credentials file.
	 */
	public static void delete() {
		File c = credentialsFile();
		// The result of delete is ignored, so a missing file is not reported.
		c.delete();
	}

	/**
	 * Saves a username and password pair in tne configured credentials file.
	 * 
	 * @param username
	 *            the username
	 * @param password
	 *            the password
	 * @throws IOException
	 *             if something goes wrong to open or write the file
	 * @throws InvalidKeyException
	 *             if the key is invalid
	 * @throws NoSuchAlgorithmException
	 *             if the algorithm is invalid
	 * @throws InvalidKeySpecException
	 *             if the key specification is invalid
	 * @throws InvalidParameterSpecException
	 *             if the parameter specification is invalid
	 * @throws BadPaddingException
	 *             if the padding is invalid
	 * @throws IllegalBlockSizeException
	 *             if the data is not blocked corectly
	 * @throws NoSuchPaddingException
	 *             if no such padding is available
	 */
	public static void save(final String username, final String password)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, InvalidParameterSpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		StringBuilder buffer = new StringBuilder();
		// Each value ends with a newline so the constructor's two readLine calls can split them. A
		// value containing a line break would shift the fields on load.
		buffer.append(username).append("\n");
		buffer.append(password).append("\n");
		ByteArrayInputStream input = new ByteArrayInputStream(buffer.toString()
				.getBytes());
		PasswordCipher cipher = createCipher();
		// Replaces any existing credentials file.
		cipher.encrypt(input, new FileOutputStream(credentialsFile()));
	}

	/**
	 * Decrypts the credentials file into a temporary file that is deleted on
	 * exit.
	 * 
	 * @return The temporary file with the decrypted credentials.
	 * @throws IOException
	 *             if an I/O error occurs
	 * @throws InvalidAlgorithmParameterException
	 *             if the algorithm parameter is invalid
	 * @throws InvalidKeyException
	 *             if the key is invalid
	 * @throws NoSuchAlgorithmException
	 *             if the algorithm is invalid
	 * @throws InvalidKeySpecException
	 *             if the key specification is invalid
	 * @throws BadPaddingException
	 *             if the padding is invalid
	 * @throws IllegalBlockSizeException
	 *             if the data is not blocked corectly
	 * @throws NoSuchPaddingException
	 *             if no such padding is available
	 */
	public static File createTempCopy() throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		File infile = credentialsFile();
		File outfile = Files.createTempFile("sfpa", ".pxy").toFile();
		// Registered before decryption, so the copy is removed when the JVM exits even if
		// decryption throws. Until then it holds the credentials in plain text.
		outfile.deleteOnExit();
		PasswordCipher cipher = createCipher();
		cipher.decryptFile(infile.getAbsolutePath(), outfile.getAbsolutePath());
		return outfile;
	}

	/**
	 * Creates a new password cipher.
	 * 
	 * @return the password cipher
	 * @throws NoSuchAlgorithmException
	 *             if the algorithm is not available
	 */
	private static PasswordCipher createCipher() throws NoSuchAlgorithmException {
		// save, load and createTempCopy must build the cipher from the same key string, or a file
		// written by one cannot be read by the others.
		return new PasswordCipher(
				"PROXY_AUTH_KEY");
	}
}
