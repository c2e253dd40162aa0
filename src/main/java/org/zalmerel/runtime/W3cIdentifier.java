/*
 * Holds a fixed-length identifier as lowercase hexadecimal text and rejects values of the wrong
 * length, with non-lowercase-hex characters, or made only of zeros. Both constructors end with the
 * same canonical string, which alone drives equals, hashCode and toString. Subclasses draw fresh
 * values via randomBytes, which uses a shared SecureRandom.
 */
package org.zalmerel.runtime;

import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Objects;

/**
 * Base for W3C identifiers: non-zero lowercase hexadecimal identifiers with a
 * fixed byte length.
 */
abstract class W3cIdentifier {

	private static final SecureRandom RANDOM = new SecureRandom();

	private final String _value;

	/**
	 * Checks run in order: null, text length of twice the byte length (16 bytes gives 32
	 * characters), character set, then all-zero; uppercase is rejected so stored text stays
	 * canonical.
	 */
	protected W3cIdentifier( String aValue, int aByteLength, String aName ) {
		Objects.requireNonNull( aValue, aName + " must not be null!" );
		final int theTextLength = aByteLength * 2;
		if ( aValue.length( ) != theTextLength ) {
			throw new IllegalArgumentException( "A " + aName + " must consist of exactly <" + theTextLength + "> lowercase hexadecimal characters!" );
		}
		else if ( !aValue.chars( ).allMatch( W3cIdentifier::isLowerHexDigit ) ) {
			throw new IllegalArgumentException( "A " + aName + " must consist of exactly <" + theTextLength + "> lowercase hexadecimal characters!" );
		}
		else if ( isZero( aValue ) ) {
			throw new IllegalArgumentException( "The all-zero " + aName + " is invalid!" );
		}
		_value = aValue;
	}

	protected W3cIdentifier( byte[] aValue, int aByteLength, String aName ) {
		Objects.requireNonNull( aValue, aName + " must not be null!" );
		if ( aValue.length != aByteLength ) {
			throw new IllegalArgumentException( "A " + aName + " must consist of exactly <" + aByteLength + "> bytes!" );
		}
		if ( isZero( aValue ) ) {
			throw new IllegalArgumentException( "The all-zero " + aName + " is invalid!" );
		}
		// HexFormat.of() formats in lowercase, so an identifier built from bytes equals one built
		// from the matching string.
		_value = HexFormat.of().formatHex( aValue );
	}

	/**
	 * parseHex returns a new array on each call, so callers can change it without altering this
	 * identifier.
	 */
	public final byte[] toBytes() {
		return HexFormat.of().parseHex( _value );
	}

	@Override
	public final boolean equals( Object aObject ) {
		// The same concrete class is required, so two different subclasses with equal text never
		// compare equal.
		return this == aObject || aObject != null && getClass() == aObject.getClass() && _value.equals( ( (W3cIdentifier) aObject )._value );
	}

	@Override
	public final int hashCode() {
		return _value.hashCode();
	}

	@Override
	public final String toString() {
		return _value;
	}

	protected static byte[] randomBytes( int aByteLength ) {
		final byte[] theValue = new byte[aByteLength];
		// Redraws until at least one byte is non-zero, matching the constructors' all-zero rule.
		do {
			RANDOM.nextBytes( theValue );
		} while ( isZero( theValue ) );
		return theValue;
	}

	private static boolean isLowerHexDigit( int aCharacter ) {
		return aCharacter >= '0' && aCharacter <= '9' || aCharacter >= 'a' && aCharacter <= 'f';
	}

	private static boolean isZero( String aValue ) {
		return aValue.chars( ).allMatch( eCharacter -> eCharacter == '0' );
	}

	private static boolean isZero( byte[] aValue ) {
		for ( byte eValue : aValue ) {
			if ( eValue != 0 ) {
				return false;
			}
		}
		return true;
	}
}
