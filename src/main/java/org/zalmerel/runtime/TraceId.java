package org.zalmerel.runtime;

public final class TraceId extends W3cIdentifier {

	/**
	 * W3C Trace IDs are 16 bytes.
	 */
	public static final int BYTE_LENGTH = 16;

	/**
	 * W3C Trace IDs are represented as 32 lowercase hexadecimal characters.
	 */
	public static final int TEXT_LENGTH = BYTE_LENGTH * 2;

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param aValue The value to be wrapped.
	 */
	public TraceId( String aValue ) {
		super( aValue, BYTE_LENGTH, "Trace ID" );
	}

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param aValue The value to be wrapped.
	 */
	public TraceId( byte[] aValue ) {
		super( aValue, BYTE_LENGTH, "Trace ID" );
	}

	/**
	 * Creates a new random trace-id.
	 * 
	 * @return The random, non-zero trace-id.
	 */
	public static TraceId random() {
		return new TraceId( randomBytes( BYTE_LENGTH ) );
	}
}
