package org.zalmerel.exception;

/**
 * To be thrown when a graph integrity violation is detected!
 */
public class IntegrityException extends AbstractRuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new integrity exception.
	 *
	 * @param aMessage the message
	 */
	public IntegrityException( String aMessage ) {
		super( aMessage );
	}

	/**
	 * Instantiates a new integrity exception.
	 *
	 * @param aMessage the message
	 * @param aCause the cause
	 */
	public IntegrityException( String aMessage, Throwable aCause ) {
		super( aMessage, aCause );
	}

	/**
	 * Instantiates a new integrity exception.
	 *
	 * @param aCause the cause
	 */
	public IntegrityException( Throwable aCause ) {
		super( aCause );
	}

	/**
	 * Instantiates a new integrity exception.
	 *
	 * @param aMessage the a message
	 * @param aErrorCode the a error code
	 */
	public IntegrityException( String aMessage, String aErrorCode ) {
		super( aMessage, aErrorCode );
	}

	/**
	 * Instantiates a new integrity exception.
	 *
	 * @param aMessage the a message
	 * @param aCause the a cause
	 * @param aErrorCode the a error code
	 */
	public IntegrityException( String aMessage, Throwable aCause, String aErrorCode ) {
		super( aMessage, aCause, aErrorCode );
	}

	/**
	 * Instantiates a new integrity exception.
	 *
	 * @param aCause the a cause
	 * @param aErrorCode the a error code
	 */
	public IntegrityException( Throwable aCause, String aErrorCode ) {
		super( aCause, aErrorCode );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getErrorCode() {
		final String theErrorCode = super.getErrorCode();
		// Falls back to the INTEGRITY_VIOLATION code, so this never returns null.
		return theErrorCode != null ? theErrorCode : ExceptionErrorCode.INTEGRITY_VIOLATION.getCode();
	}
}
