package org.zalmerel.security;

import org.zalmerel.exception.AbstractException;

/**
 * Thrown in case decrypting failed.
 */
public class DecryptionException extends AbstractException {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception.
	 * 
	 * @param aMessage The message.
	 * @param aErrorCode The error code.
	 */
	public DecryptionException( String aMessage, String aErrorCode ) {
		super( aMessage, aErrorCode );
	}

	/**
	 * Creates the exception.
	 * 
	 * @param aMessage The message.
	 * @param aCause The cause.
	 * @param aErrorCode The error code.
	 */
	public DecryptionException( String aMessage, Throwable aCause, String aErrorCode ) {
		super( aMessage, aCause, aErrorCode );
	}
}
