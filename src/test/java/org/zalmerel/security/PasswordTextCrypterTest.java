/*
 * Checks that PasswordTextEncrypter and PasswordTextDecrypter round-trip text and byte ranges with
 * a password. Text made in an earlier run must still decrypt, and each kind of malformed input
 * fails with its own SecurityErrorCode. Both objects refuse any use after dispose.
 */
package org.zalmerel.security;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.zalmerel.exception.DisposedException;
import org.zalmerel.runtime.SystemContext;

class PasswordTextCrypterTest {

	/**
	 * "secret" encrypted with password "pw" in an earlier JVM run.
	 */
	private static final String EARLIER_RUN = "RCSEC1:AAknwJsW4O7Ii2t0DZZnp+pci/8C666ihKULOYj9+8E+jls4iET9tA8UwZaRBEtjYoWfeFVs";

	@Test
	void encryptsAndDecrypts() throws Exception {
		assertEquals( "secret", new PasswordTextDecrypter( "pw" ).toDecrypted( new PasswordTextEncrypter( "pw" ).toEncrypted( "secret" ) ) );
		assertEquals( "secret", new PasswordTextDecrypter( "pw" ).toDecrypted( EARLIER_RUN ) );
		final byte[] theEncrypted = new byte[100];
		// The encrypted form is longer than the two input bytes, so a large buffer receives it and
		// its real length is kept.
		final int theLength = new PasswordTextEncrypter( "pw" ).toEncrypted( new byte[] { ( byte ) 0xE9, 'a' }, 0, 2, theEncrypted, 0 );
		final byte[] theDecrypted = new byte[3];
		// Decrypting into offset 1 returns the plain length 2 and leaves index 0 untouched.
		assertEquals( 2, new PasswordTextDecrypter( "pw" ).toDecrypted( theEncrypted, 0, theLength, theDecrypted, 1 ) );
		assertArrayEquals( new byte[] { 0, ( byte ) 0xE9, 'a' }, theDecrypted );
		final char[] thePassword = { 'p', 'w' };
		// The invertible form of the password must differ from the password itself.
		assertFalse( Arrays.equals( thePassword, SystemContext.HOST_USER_APPLICATION_SESSION.toInvertible( thePassword ) ) );
	}

	@Test
	void failsWithErrorCodes() {
		// A wrong password fails at decryption rather than at parsing.
		assertFails( SecurityErrorCode.PASSWORD_TEXT_DECRYPTION_FAILED, "other", EARLIER_RUN );
		// Only the seven-character prefix is replaced, so the rest of the text is valid but its
		// format is not recognized.
		assertFails( SecurityErrorCode.PASSWORD_TEXT_FORMAT_UNSUPPORTED, "pw", "XXSEC1:" + EARLIER_RUN.substring( 7 ) );
		// Appending "%" makes the Base64 part invalid.
		assertFails( SecurityErrorCode.PASSWORD_TEXT_BASE64_INVALID, "pw", EARLIER_RUN + "%" );
		// 47 bytes are one short of the minimum payload, while the 48 bytes on the next line pass
		// the length check and then fail on the iteration field.
		assertFails( SecurityErrorCode.PASSWORD_TEXT_PAYLOAD_TOO_SHORT, "pw", "RCSEC1:" + Base64.getEncoder().encodeToString( new byte[47] ) );
		assertFails( SecurityErrorCode.PASSWORD_TEXT_ITERATIONS_UNSUPPORTED, "pw", "RCSEC1:" + Base64.getEncoder().encodeToString( new byte[48] ) );
	}

	@Test
	void failsWhenDisposed() {
		final PasswordTextEncrypter theEncrypter = new PasswordTextEncrypter( "pw" );
		final PasswordTextDecrypter theDecrypter = new PasswordTextDecrypter( "pw" );
		theEncrypter.dispose();
		theDecrypter.dispose();
		// After dispose, each call fails with DisposedException instead of producing output.
		assertThrows( DisposedException.class, () -> theEncrypter.toEncrypted( "secret" ) );
		assertThrows( DisposedException.class, () -> theDecrypter.toDecrypted( EARLIER_RUN ) );
	}

	/**
	 * Decrypts with a fresh decrypter and compares the code string of the expected error with the
	 * one thrown.
	 */
	private static void assertFails( SecurityErrorCode aCode, String aPassword, String aText ) {
		assertEquals( aCode.getCode(), assertThrows( DecryptionException.class, () -> new PasswordTextDecrypter( aPassword ).toDecrypted( aText ) ).getErrorCode() );
	}
}
