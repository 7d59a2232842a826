package ch.hin.cs.client.application.startup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Base64;
import java.util.Objects;
import java.util.Optional;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * Passphrases stored in files are obfuscated so they're not in plain text in
 * case the text file is compromised.
 */
public final class PassphraseObfuscator {
	private static final Logger logger = Logger.getLogger(PassphraseObfuscator.class);
	// The same static key is used when decrypting as well as encrypting.
	private static final byte[] key;
	static {
		String password = "OBFUSCATION_PASSWORD_PLACEHOLDER";
		byte[] salt = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

		try {
			key = ObfuscationCipher.deriveKey(password, salt);
		} catch (GeneralSecurityException cause) {
			throw new AssertionError("Unable to generate key", cause);
		}

	}

	/**
	 * Encrypt a string.
	 * 
	 * @param input
	 *            string to encrypt
	 * @return encrypted string that can be decrypted using {@link #decrypt}
	 */
	public static String encrypt(String input) throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		return "b64:" + ObfuscationCipher.encryptString(input, key);
	}

	/**
	 * Decrypt a string that was encrypted with {@link #encrypt}.
	 * 
	 * @param input
	 *            encrypted string
	 * @return decrypted string
	 */
	static String decrypt(String input) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException {
		if (!input.startsWith("b64:")) {
			throw new IllegalArgumentException("String was not obfuscated by HIN Client.");
		}
		return ObfuscationCipher.decryptString(input.substring(4), key);
	}

	/**
	 * Try to de-obfuscate a string. If the value is obfuscated (i.e. has been
	 * written by HIN Client before), return the un-obfuscated value, else
	 * return an empty {@link Optional}.
	 * 
	 * @param value
	 *            possibly obfuscated value
	 * @return The unobfuscated value or an empty {@link Optional}
	 */
	public static Optional<String> tryDecrypt(String value) {
		try {
			return Optional.of(decrypt(value));
		} catch (Exception e) {
			logger.debug("Un-obfuscating passphrase failed", e);
			return Optional.empty();
		}
	}

	/**
	 * Class for key based AES stream cryptography.
	 * 
	 * <p>
	 * A random initialization vector is generated for each session and is
	 * available to the decryption process via an initial read. The key is
	 * <em>never</em> included in the output stream.
	 * </p>
	 * 
	 * <p>
	 * It is important that each encryption session is encrypted with it's own
	 * initialization vector, if the same initialization vector is used to
	 * encrypt many messages this will weaken the security.
	 * </p>
	 * 
	 * <p>
	 * The decryption process must use the same key and the matching
	 * decryption algorithm to the encryption algorithm.
	 * </p>
	 *
	 */
	static class ObfuscationCipher {
		private static final String PBKDF2_WITH_HMAC_SHA1 = "PBKDF2WithHmacSHA1";
		private static final String AES = "AES";
		private static final String AES_CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding";
		private static final int AES_KEY_SIZE_BITS = 128;
		private static final int DERIVE_KEY_ITERATIONS = (int) Math.pow(2, 16);
		private static final int INITIALIZATION_VECTOR_SIZE = 16;
		private static final String DEFAULT_RANDOM_NUMBER_GENERATOR_IMPLEMENTATION = "SHA1PRNG";

		/**
		 * Encrypt a string using a key.
		 * 
		 * @param input
		 *            string to encrypt, encoded as UTF-8
		 * @param key
		 *            symmetric encryption key
		 * @return Base 64 encoded value
		 */
		static String encryptString(String input, byte[] key) throws IOException, InvalidAlgorithmParameterException,
				InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
			InputStream source = new ByteArrayInputStream(
					Objects.requireNonNull(input, "input string must not be null").getBytes(StandardCharsets.UTF_8));
			ByteArrayOutputStream target = new ByteArrayOutputStream();
			ObfuscationCipher.encryptStream(source, target, key);
			byte[] cipherText = target.toByteArray();
			return Base64.getEncoder().encodeToString(cipherText);
		}

		/**
		 * Decrypt a Base 64 encoded string using the same key used to
		 * encrypt it.
		 * 
		 * @param input
		 *            Base 64 encoded value
		 * @param key
		 *            symmetric encryption key
		 * @return UTF-8 decoded string
		 */
		static String decryptString(String input, byte[] key)
				throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
				NoSuchPaddingException {
			InputStream source = new ByteArrayInputStream(
					Base64.getDecoder().decode(Objects.requireNonNull(input, "input string must not be null")));
			ByteArrayOutputStream target = new ByteArrayOutputStream();
			ObfuscationCipher.decryptStream(source, target, key);
			byte[] plainText = target.toByteArray();
			return new String(plainText, StandardCharsets.UTF_8);
		}

		/**
		 * Copy from an unencrypted stream to an encrypted stream using
		 * key based encryption. Once the {@code OutputStream} is closed,
		 * no more operations may be performed against it,
		 *
		 * @param input
		 *            an unencrypted stream
		 * @param output
		 *            a stream to receive the encrypted equivalent of the input
		 * @param key
		 *            symmetric encryption key
		 * @throws IOException
		 *             if a problem occurs accessing the streams
		 * @throws IllegalArgumentException
		 *             if the length of {@code key} is zero
		 */
		static void encryptStream(InputStream input, OutputStream output, byte[]key)
				throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
				NoSuchAlgorithmException, NoSuchPaddingException {
			final byte[] iv = new byte[INITIALIZATION_VECTOR_SIZE];
			SecureRandom.getInstance(DEFAULT_RANDOM_NUMBER_GENERATOR_IMPLEMENTATION).nextBytes(iv);
			final IvParameterSpec ivSpec = new IvParameterSpec(iv);
			output.write(iv);
			final Cipher encryptCipher = createCipher(key, ivSpec, Cipher.ENCRYPT_MODE);

			final CipherOutputStream encrypt = new CipherOutputStream(output, encryptCipher);
			copyStream(input, encrypt);
			encrypt.close();
		}

		/**
		 * Copy from a encrypted stream using key based decryption.
		 * <p>
		 * Once the {@code OutputStream} is closed, no more operations may be
		 * performed against it,
		 * </p>
		 * <p>
		 * Warning: the stream provides no mechanism to determine if the
		 * key is correct so only use if there is already a mechanism to
		 * determine correctness (e.g. a known pattern or message digest).
		 * </p>
		 *
		 * @param input
		 *            an encrypted stream
		 * @param output
		 *            a stream to receive the unencrypted equivalent of the
		 *            input
		 * @param key
		 *            symmetric encryption key
		 * @throws IOException
		 *             if a problem occurs accessing the streams
		 * @throws IllegalArgumentException
		 *             if the length of {@code key} is zero
		 */
		static void decryptStream(InputStream input, OutputStream output, byte[]key)
				throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
				NoSuchAlgorithmException, NoSuchPaddingException {
			final byte[] iv = new byte[INITIALIZATION_VECTOR_SIZE];
			input.read(iv);

			final Cipher decryptCipher = createCipher(key, new IvParameterSpec(iv), Cipher.DECRYPT_MODE);
			final CipherInputStream decrypt = new CipherInputStream(input, decryptCipher);
			copyStream(decrypt, output);
			decrypt.close();
		}

		/**
		 * Create a cipher that can be used to encrypt or decrypt.
		 *
		 * @param key
		 *            symmetric encryption key
		 * @param ivSpec
		 *            an initialization vector
		 * @param mode
		 *            the mode of operation of the cipher
		 * @throws InvalidAlgorithmParameterException
		 *             thrown by
		 *             {@link Cipher#init(int, java.security.Key, java.security.spec.AlgorithmParameterSpec)}
		 * @throws InvalidKeyException
		 *             thrown by
		 *             {@link Cipher#init(int, java.security.Key, java.security.spec.AlgorithmParameterSpec)}
		 */
		static Cipher createCipher(byte[] key, IvParameterSpec ivSpec, int mode)
				throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
				NoSuchPaddingException {

			if (key.length == 0) {
				throw new IllegalArgumentException("A key must be provided");
			}

			final Cipher cipher = Cipher.getInstance(AES_CBC_PKCS5_PADDING);
			SecretKeySpec keySpec = new SecretKeySpec(key, AES);
			cipher.init(mode, keySpec, ivSpec);
			return cipher;
		}

		static byte[] deriveKey(String password, byte[] salt)
				throws NoSuchAlgorithmException, InvalidKeySpecException {
			SecretKeyFactory factory = SecretKeyFactory.getInstance(PBKDF2_WITH_HMAC_SHA1);
			KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, DERIVE_KEY_ITERATIONS, AES_KEY_SIZE_BITS);
			SecretKey key = factory.generateSecret(spec);
			return key.getEncoded();
		}

		/**
		 * Conveniently copy one stream to another.
		 *
		 * @param input
		 *            the stream to read
		 * @param output
		 *            the stream to write to
		 * @throws IOException
		 *             if a problem occurred reading from the input stream or
		 *             writing to the output stream.
		 */
		static void copyStream(InputStream input, OutputStream output) throws IOException {
			int len;
			byte[] bytes = new byte[4096];
			while ((len = input.read(bytes)) != -1) {
				output.write(bytes, 0, len);
			}
		}
	}
}
