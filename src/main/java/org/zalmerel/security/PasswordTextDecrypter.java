package org.zalmerel.security;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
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
 * Decrypts Base64-encoded password text produced by
 * {@link PasswordTextEncrypter} back to cleartext.
 */
public class PasswordTextDecrypter implements Decrypter<String, String, DecryptionException>, DisposedAccessor {

	// /////////////////////////////////////////////////////////////////////////
	// MEMBERS:
	// /////////////////////////////////////////////////////////////////////////

	private char[] _password;

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a password text decrypter storing the provided password with
	 * invertible JVM-session hardening to reduce detectability of clear-text
	 * secret material in heap dumps. The provided password array is wiped
	 * afterwards.
	 *
	 * @param aPassword The password to be used for decryption; must not be
	 *        {@code null}.
	 */
	public PasswordTextDecrypter(char[] aPassword) {
		Objects.requireNonNull(aPassword, "Password must not be null!");
		try {
			_password = SystemContext.HOST_USER_APPLICATION_SESSION.toInvertible(aPassword);
		}
		finally {
			// Wiped in a finally block, so the caller's array is cleared even if storing the
			// password fails.
			Arrays.fill(aPassword, '\0');
		}
	}

	/**
	 * Creates a password text decrypter storing the provided password with
	 * invertible JVM-session hardening. The supplied {@link String} remains
	 * outside of this instance's direct control and may therefore still exist
	 * as an independent immutable copy on the heap.
	 *
	 * @param aPassword The password to be used for decryption; must not be
	 *        {@code null}.
	 */
	public PasswordTextDecrypter(String aPassword) {
		this(Objects.requireNonNull(aPassword, "Password must not be null!").toCharArray());
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 *
	 * @param aInput The encrypted input to be decrypted.
	 *
	 * @return The decrypted data.
	 *
	 * @throws DecryptionException thrown in case the data could not be
	 *         decrypted.
	 */
	@Override
	public String toDecrypted(String aInput) throws DecryptionException {
		Objects.requireNonNull(aInput, "Input must not be null!");
		// Checked first so a disposed instance fails with DisposedException before any format
		// check.
		getPassword();
		// The prefix must match exactly; the same bytes are also authenticated as GCM additional
		// data below.
		if (!aInput.startsWith("RCSEC1:")) {
			throw new DecryptionException("Unsupported password text encryption format!", SecurityErrorCode.PASSWORD_TEXT_FORMAT_UNSUPPORTED.getCode());
		}
		return toVersionedDecrypted(aInput.substring("RCSEC1:".length()));
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param aBuffer The buffer to get the encrypted data from.
	 * @param aOffset The offset to begin reading at.
	 * @param aLength The number of bytes to read.
	 * @param aOutBuffer The buffer to write the decrypted data to.
	 * @param aOutOffset The offset to begin writing at.
	 *
	 * @return The number of decrypted bytes written to the output buffer.
	 *
	 * @throws DecryptionException thrown in case the data could not be
	 *         decrypted.
	 */
	@Override
	public int toDecrypted(byte[] aBuffer, int aOffset, int aLength, byte[] aOutBuffer, int aOutOffset) throws DecryptionException {
		Objects.requireNonNull(aBuffer, "Input buffer must not be null!");
		Objects.requireNonNull(aOutBuffer, "Output buffer must not be null!");
		Objects.checkFromIndexSize(aOffset, aLength, aBuffer.length);
		// ISO-8859-1 maps each byte to one char and back, so arbitrary bytes survive the String
		// round trip.
		final var theInput = new String(aBuffer, aOffset, aLength, StandardCharsets.ISO_8859_1);
		final var theDecrypted = toDecrypted(theInput).getBytes(StandardCharsets.ISO_8859_1);
		try {
			// Written as a subtraction so a large offset cannot overflow; thrown inside try so the
			// decrypted copy is still wiped.
			if (aOutOffset < 0 || aOutOffset > aOutBuffer.length - theDecrypted.length) {
				throw new ArrayIndexOutOfBoundsException("Output buffer at offset <" + aOutOffset + "> too short to hold <" + theDecrypted.length + "> decrypted bytes!");
			}
			System.arraycopy(theDecrypted, 0, aOutBuffer, aOutOffset, theDecrypted.length);
			return theDecrypted.length;
		}
		finally {
			Arrays.fill(theDecrypted, (byte) 0);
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

	private String toVersionedDecrypted(String aInput) throws DecryptionException {
		final byte[] thePayload = decode(aInput);
		// Iteration count (4) + salt (16) + IV (12) + GCM tag (16):
		final int theMinimumLength = 48;
		// 48 bytes is exactly the payload of an empty cleartext; with Base64 and prefix that is a
		// 71-character text.
		if (thePayload.length < theMinimumLength) {
			Arrays.fill(thePayload, (byte) 0);
			throw new DecryptionException("Encrypted password text payload is too short!", SecurityErrorCode.PASSWORD_TEXT_PAYLOAD_TOO_SHORT.getCode());
		}
		final var theBuffer = ByteBuffer.wrap(thePayload);
		// Read big-endian, matching the encrypter's putInt; the count comes from the payload, so
		// texts made with other counts still decrypt.
		final int theIterations = theBuffer.getInt();
		// Bounds the key-derivation cost a corrupt or forged header can demand; the encrypter
		// writes 600000.
		if (theIterations <= 0 || theIterations > 10000000) {
			Arrays.fill(thePayload, (byte) 0);
			throw new DecryptionException("Unsupported PBKDF2 iteration count <" + theIterations + ">!", SecurityErrorCode.PASSWORD_TEXT_ITERATIONS_UNSUPPORTED.getCode());
		}
		final var theSalt = new byte[16];
		final var theIv = new byte[12];
		// The length check guarantees at least 16 bytes remain here: the GCM tag followed by any
		// ciphertext.
		final var theEncrypted = new byte[theBuffer.remaining() - theSalt.length - theIv.length];
		theBuffer.get(theSalt);
		theBuffer.get(theIv);
		theBuffer.get(theEncrypted);
		SecretKey theSecret = null;
		byte[] theDecrypted = null;
		try {
			theSecret = PasswordTextCipher.toSecretKey(getPassword(), theSalt, theIterations);
			final var theCipher = Cipher.getInstance("AES/GCM/NoPadding");
			theCipher.init(Cipher.DECRYPT_MODE, theSecret, new GCMParameterSpec(128, theIv));
			// Must match the encrypter's additional data byte for byte; a difference, a wrong
			// password or an altered payload fails the tag check as a GeneralSecurityException.
			theCipher.updateAAD("RCSEC1:".getBytes(StandardCharsets.US_ASCII));
			theDecrypted = theCipher.doFinal(theEncrypted);
			return new String(theDecrypted, StandardCharsets.UTF_8);
		}
		catch (GeneralSecurityException e) {
			throw new DecryptionException("Unable to decrypt authenticated password text!", e, SecurityErrorCode.PASSWORD_TEXT_DECRYPTION_FAILED.getCode());
		}
		finally {
			// Runs on success and failure alike: all intermediate arrays are zeroed and the
			// derived key is passed to destroy.
			Arrays.fill(theSalt, (byte) 0);
			Arrays.fill(theIv, (byte) 0);
			Arrays.fill(theEncrypted, (byte) 0);
			Arrays.fill(thePayload, (byte) 0);
			if (theDecrypted != null) {
				Arrays.fill(theDecrypted, (byte) 0);
			}
			PasswordTextCipher.destroy(theSecret);
		}
	}

	private static byte[] decode(String aInput) throws DecryptionException {
		try {
			// The basic decoder rejects line breaks and URL-safe characters as invalid Base64.
			return Base64.getDecoder().decode(aInput);
		}
		catch (IllegalArgumentException e) {
			throw new DecryptionException("Password text is not valid Base64 data!", e, SecurityErrorCode.PASSWORD_TEXT_BASE64_INVALID.getCode());
		}
	}

	private char[] getPassword() {
		if (_password == null) {
			throw new DisposedException("The password text decrypter has been disposed!");
		}
		return _password;
	}
}
