package org.zalmerel.runtime;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Masks secrets held in memory with a key bound to a system context.
 */
public enum SystemContext {

	/**
	 * Bound to the host, the user, the application and this JVM run.
	 */
	HOST_USER_APPLICATION_SESSION;

	// /////////////////////////////////////////////////////////////////////////
	// MEMBERS:
	// /////////////////////////////////////////////////////////////////////////

	private final char[] _mask = new char[32];

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	private SystemContext() {
		final byte[] theSecret = new byte[32];
		new SecureRandom().nextBytes( theSecret );
		try {
			final MessageDigest theDigest = MessageDigest.getInstance( "SHA-512" );
			theDigest.update( theSecret );
			final String theHost = System.getenv( "HOSTNAME" ) != null ? System.getenv( "HOSTNAME" ) : System.getenv( "COMPUTERNAME" );
			final byte[] theHash = theDigest.digest( ( theHost + '|' + System.getProperty( "user.name" ) + '|' + System.getProperty( "sun.java.command" ) ).getBytes( StandardCharsets.UTF_8 ) );
			for ( int i = 0; i < _mask.length; i++ ) {
				_mask[i] = ( char ) ( ( theHash[2 * i] << 8 ) | ( theHash[2 * i + 1] & 0xFF ) );
			}
		}
		catch ( GeneralSecurityException e ) {
			throw new IllegalStateException( e );
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Masks the given characters.
	 * 
	 * @param aChars The characters (e.g. a password), left unchanged.
	 * 
	 * @return A masked copy, valid in this JVM run only.
	 */
	public char[] toInvertible( char[] aChars ) {
		final char[] theResult = new char[aChars.length];
		for ( int i = 0; i < aChars.length; i++ ) {
			theResult[i] = ( char ) ( aChars[i] ^ _mask[i % _mask.length] );
		}
		return theResult;
	}

	/**
	 * Reverses {@link #toInvertible(char[])}.
	 * 
	 * @param aInvertible The masked characters, left unchanged.
	 * 
	 * @return A copy of the clear characters, to be wiped by the caller.
	 */
	public char[] fromInvertible( char[] aInvertible ) {
		return toInvertible( aInvertible );
	}
}
