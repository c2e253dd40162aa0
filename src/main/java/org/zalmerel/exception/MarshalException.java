package org.zalmerel.exception;

/**
 * This {@link MarshalException} is thrown when errors marshaling data occur
 * due to lacking configuration data or others.
 *
 */
public class MarshalException extends AbstractException {
	/**
	 * Checked, because it derives from AbstractException. Callers of marshaling methods must
	 * handle or declare it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new marshal exception.
	 *
	 * @param aMessage the a message
	 */
	public MarshalException( String aMessage ) {
		super( aMessage );
	}

	/**
	 * Instantiates a new marshal exception.
	 *
	 * @param aMessage the a message
	 * @param aCause the a cause
	 */
	public MarshalException( String aMessage, Throwable aCause ) {
		super( aMessage, aCause );
	}

	/**
	 * Instantiates a new marshal exception.
	 *
	 * @param aCause the a cause
	 */
	public MarshalException( Throwable aCause ) {
		super( aCause );
	}

	/**
	 * Instantiates a new marshal exception.
	 *
	 * @param aMessage the a message
	 * @param aErrorCode the a error code
	 */
	public MarshalException( String aMessage, String aErrorCode ) {
		super( aMessage, aErrorCode );
	}

	/**
	 * Instantiates a new marshal exception.
	 *
	 * @param aMessage the a message
	 * @param aCause the a cause
	 * @param aErrorCode the a error code
	 */
	public MarshalException( String aMessage, Throwable aCause, String aErrorCode ) {
		super( aMessage, aCause, aErrorCode );
	}

	/**
	 * Instantiates a new marshal exception.
	 *
	 * @param aCause the a cause
	 * @param aErrorCode the a error code
	 */
	public MarshalException( Throwable aCause, String aErrorCode ) {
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
		// Falls back to the MARSHAL_FAILED code, so this never returns null.
		return theErrorCode != null ? theErrorCode : ExceptionErrorCode.MARSHAL_FAILED.getCode();
	}
}
