package org.zalmerel.exception;

/**
 * This {@link UnmarshalException} is thrown when errors unmarshaling data occur
 * due to lacking configuration data or others.
 *
 */
public class UnmarshalException extends AbstractException {
	/**
	 * Checked, because it derives from AbstractException. Callers of unmarshaling methods must
	 * handle or declare it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new unmarshal exception.
	 *
	 * @param aMessage the a message
	 */
	public UnmarshalException( String aMessage ) {
		super( aMessage );
	}

	/**
	 * Instantiates a new unmarshal exception.
	 *
	 * @param aMessage the a message
	 * @param aCause the a cause
	 */
	public UnmarshalException( String aMessage, Throwable aCause ) {
		super( aMessage, aCause );
	}

	/**
	 * Instantiates a new unmarshal exception.
	 *
	 * @param aCause the a cause
	 */
	public UnmarshalException( Throwable aCause ) {
		super( aCause );
	}

	/**
	 * Instantiates a new unmarshal exception.
	 *
	 * @param aMessage the a message
	 * @param aErrorCode the a error code
	 */
	public UnmarshalException( String aMessage, String aErrorCode ) {
		super( aMessage, aErrorCode );
	}

	/**
	 * Instantiates a new unmarshal exception.
	 *
	 * @param aMessage the a message
	 * @param aCause the a cause
	 * @param aErrorCode the a error code
	 */
	public UnmarshalException( String aMessage, Throwable aCause, String aErrorCode ) {
		super( aMessage, aCause, aErrorCode );
	}

	/**
	 * Instantiates a new unmarshal exception.
	 *
	 * @param aCause the a cause
	 * @param aErrorCode the a error code
	 */
	public UnmarshalException( Throwable aCause, String aErrorCode ) {
		super( aCause, aErrorCode );
	}

	/**
	 * Gets the error code.
	 *
	 * @return the error code
	 * @see org.zalmerel.exception.AbstractException#getErrorCode()
	 */
	@Override
	public String getErrorCode() {
		final String theErrorCode = super.getErrorCode();
		// Falls back to the UNMARSHAL_FAILED code, so this never returns null.
		return theErrorCode != null ? theErrorCode : ExceptionErrorCode.UNMARSHAL_FAILED.getCode();
	}
}
