package org.zalmerel.security;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.zalmerel.exception.DisposedException;
import org.zalmerel.mixin.DisposedAccessor;
import org.zalmerel.runtime.SystemContext;

/**
 * Encrypts a cleartext to a Base64-encoded password text encrypted by the given
 * password.
 */
public class PasswordTextEncrypter implements Encrypter<String, String, EncryptionException>, DisposedAccessor {

	// /////////////////////////////////////////////////////////////////////////
	// MEMBERS:
	// /////////////////////////////////////////////////////////////////////////

	private static final SecureRandom RND = new SecureRandom();

	/**
	 * Holds the value returned by toInvertible; null once disposed.
	 */
	private char[] _password;

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a password text encrypter storing the provided password with
	 * invertible JVM-session hardening to reduce detectability of clear-text
	 * secret material in heap dumps. The provided password array is wiped
	 * afterwards.
	 *
	 * @param aPassword The password to be used for encryption; must not be
	 *                  {@code null}.
	 */
	public PasswordTextEncrypter(char[] aPassword) {
		Objects.requireNonNull(aPassword, "Password must not be null!");
		try {
			_password = SystemContext.HOST_USER_APPLICATION_SESSION.toInvertible(aPassword);
		}
		finally {
			// Cleared in finally so the caller's array is wiped even if storing fails.
			Arrays.fill(aPassword, '\0');
		}
	}

	/**
	 * Creates a password text encrypter storing the provided password with
	 * invertible JVM-session hardening. The supplied {@link String} remains
	 * outside of this instance's direct control and may therefore still exist
	 * as an independent immutable copy on the heap.
	 *
	 * @param aPassword The password to be used for encryption; must not be
	 *                  {@code null}.
	 */
	public PasswordTextEncrypter(String aPassword) {
		this(Objects.requireNonNull(aPassword, "Password must not be null!").toCharArray());
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 *
	 * @param aInput The text to be encrypted.
	 *
	 * @return The prefixed, Base64-encoded AES/GCM password text
	 *         representation.
	 *
	 * @throws EncryptionException thrown in case the text could not be encrypted.
	 */
	@Override
	public String toEncrypted(String aInput) throws EncryptionException {
		Objects.requireNonNull(aInput, "Input must not be null!");
		final byte[] theSalt = new byte[16];
		final byte[] theIv = new byte[12];
		final byte[] theInput = aInput.getBytes(StandardCharsets.UTF_8);
		byte[] theEncrypted = null;
		byte[] thePayload = null;
		SecretKey theSecret = null;
		// Fresh salt and IV on every call, so the same text encrypts differently each time; GCM
		// requires never reusing an IV with one key.
		RND.nextBytes(theSalt);
		RND.nextBytes(theIv);
		try {
			// The count 600000 is also written into the payload; changing it affects only new
			// texts, and the decrypter accepts up to 10000000.
			theSecret = PasswordTextCipher.toSecretKey(getPassword(), theSalt, 600000);
			final Cipher theCipher = Cipher.getInstance("AES/GCM/NoPadding");
			theCipher.init(Cipher.ENCRYPT_MODE, theSecret, new GCMParameterSpec(128, theIv));
			// Authenticates the prefix; the decrypter must add the same bytes.
			theCipher.updateAAD("RCSEC1:".getBytes(StandardCharsets.US_ASCII));
			theEncrypted = theCipher.doFinal(theInput);
			// Layout: big-endian int iterations, 16-byte salt, 12-byte IV, then ciphertext with
			// 16-byte tag. For "abc": 4 + 16 + 12 + 3 + 16 = 51 bytes, 68 Base64 chars, 75 with
			// prefix.
			thePayload = ByteBuffer.allocate(Integer.BYTES + theSalt.length + theIv.length + theEncrypted.length).putInt(600000).put(theSalt).put(theIv).put(theEncrypted).array();
			return "RCSEC1:" + Base64.getEncoder().encodeToString(thePayload);
		}
		catch (GeneralSecurityException e) {
			throw new EncryptionException("Unable to encrypt text as of <" + e.getClass().getName() + ">!", e, SecurityErrorCode.PASSWORD_TEXT_ENCRYPTION_FAILED.getCode());
		}
		finally {
			// Runs on success and failure alike: salt, IV, input and payload arrays are zeroed and
			// the key is passed to destroy.
			Arrays.fill(theSalt, (byte) 0);
			Arrays.fill(theIv, (byte) 0);
			Arrays.fill(theInput, (byte) 0);
			if (theEncrypted != null) {
				Arrays.fill(theEncrypted, (byte) 0);
			}
			if (thePayload != null) {
				Arrays.fill(thePayload, (byte) 0);
			}
			PasswordTextCipher.destroy(theSecret);
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param aBuffer The buffer to get the text for encryption from.
	 * @param aOffset The offset to begin reading at.
	 * @param aLength The number of bytes to read.
	 * @param aOutBuffer The buffer to write the encrypted data to.
	 * @param aOutOffset The offset to begin writing at.
	 *
	 * @return The number of encrypted bytes written to the output buffer.
	 *
	 * @throws EncryptionException thrown in case the data could not be encrypted.
	 */
	@Override
	public int toEncrypted(byte[] aBuffer, int aOffset, int aLength, byte[] aOutBuffer, int aOutOffset) throws EncryptionException {
		Objects.requireNonNull(aBuffer, "Input buffer must not be null!");
		Objects.requireNonNull(aOutBuffer, "Output buffer must not be null!");
		Objects.checkFromIndexSize(aOffset, aLength, aBuffer.length);
		// Each byte becomes one char, and chars from 0x80 encode as two UTF-8 bytes, so 0xE9 takes
		// two bytes of ciphertext; the decrypter maps it back to one byte.
		final var theInput = new String(aBuffer, aOffset, aLength, StandardCharsets.ISO_8859_1);
		final var theEncrypted = toEncrypted(theInput).getBytes(StandardCharsets.ISO_8859_1);
		try {
			// The subtraction avoids int overflow of offset plus length; the output is at least 71
			// bytes even for empty input.
			if (aOutOffset < 0 || aOutOffset > aOutBuffer.length - theEncrypted.length) {
				throw new ArrayIndexOutOfBoundsException("Output buffer at offset <" + aOutOffset + "> too short to hold <" + theEncrypted.length + "> encrypted bytes!");
			}
			System.arraycopy(theEncrypted, 0, aOutBuffer, aOutOffset, theEncrypted.length);
			return theEncrypted.length;
		}
		finally {
			Arrays.fill(theEncrypted, (byte) 0);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isDisposed() {
		return _password == null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		if (_password != null) {
			Arrays.fill(_password, '\0');
			_password = null;
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// PRIVATE:
	// /////////////////////////////////////////////////////////////////////////

	private char[] getPassword() {
		if (_password == null) {
			throw new DisposedException("The password text encrypter has been disposed!");
		}
		return _password;
	}
}
