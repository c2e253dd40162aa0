package org.zalmerel.runtime;

/**
 * A W3C span ID: 8 bytes, 16 lowercase hexadecimal characters, not all zero.
 */
public final class SpanId extends W3cIdentifier {

	/**
	 * W3C Span IDs are 8 bytes.
	 */
	public static final int BYTE_LENGTH = 8;

	/**
	 * W3C Span IDs are represented as 16 lowercase hexadecimal characters.
	 */
	public static final int TEXT_LENGTH = BYTE_LENGTH * 2;

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param aValue The value to be wrapped.
	 */
	public SpanId( String aValue ) {
		super( aValue, BYTE_LENGTH, "Span ID" );
	}

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param aValue The value to be wrapped.
	 */
	public SpanId( byte[] aValue ) {
		super( aValue, BYTE_LENGTH, "Span ID" );
	}

	/**
	 * Creates a new random span-id.
	 * 
	 * @return The random, non-zero span-id.
	 */
	public static SpanId random() {
		return new SpanId( randomBytes( BYTE_LENGTH ) );
	}
}
