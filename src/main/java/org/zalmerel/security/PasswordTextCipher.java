package org.zalmerel.security;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.DestroyFailedException;

import org.zalmerel.runtime.SystemContext;

/**
 * Derives the AES keys of the password text crypters.
 */
final class PasswordTextCipher {

	private PasswordTextCipher() {}

	/**
	 * Unmasks a password masked by
	 * {@link SystemContext#HOST_USER_APPLICATION_SESSION} and derives an AES 256
	 * key from the clear password with PBKDF2 (HMAC SHA-256), so the key does
	 * not depend on the JVM run.
	 */
	static SecretKey toSecretKey( char[] aInvertible, byte[] aSalt, int aIterations ) throws GeneralSecurityException {
		final char[] thePassword = SystemContext.HOST_USER_APPLICATION_SESSION.fromInvertible( aInvertible );
		final PBEKeySpec theSpec = new PBEKeySpec( thePassword, aSalt, aIterations, 256 );
		Arrays.fill( thePassword, '\0' );
		byte[] theKey = null;
		try {
			theKey = SecretKeyFactory.getInstance( "PBKDF2WithHmacSHA256" ).generateSecret( theSpec ).getEncoded();
			return new SecretKeySpec( theKey, "AES" );
		}
		finally {
			theSpec.clearPassword();
			if ( theKey != null ) {
				Arrays.fill( theKey, ( byte ) 0 );
			}
		}
	}

	/**
	 * Destroys the key where it supports it; does nothing for null.
	 */
	static void destroy( SecretKey aKey ) {
		if ( aKey != null ) {
			try {
				aKey.destroy();
			}
			catch ( DestroyFailedException ignore ) {}
		}
	}
}
