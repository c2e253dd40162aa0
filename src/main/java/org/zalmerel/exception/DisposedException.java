package org.zalmerel.exception;

/**
 * To be thrown when some operation is performed on a disposed object which can
 * only be initialized once.
 */
public class DisposedException extends AbstractRuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new disposed exception.
	 *
	 * @param aMessage the message
	 */
	public DisposedException( String aMessage ) {
		super( aMessage );
	}

	/**
	 * Instantiates a new disposed exception.
	 *
	 * @param aMessage the message
	 * @param aCause the cause
	 */
	public DisposedException( String aMessage, Throwable aCause ) {
		super( aMessage, aCause );
	}

	/**
	 * Instantiates a new disposed exception.
	 *
	 * @param aCause the cause
	 */
	public DisposedException( Throwable aCause ) {
		super( aCause );
	}

	/**
	 * Instantiates a new disposed exception.
	 *
	 * @param aMessage the a message
	 * @param aErrorCode the a error code
	 */
	public DisposedException( String aMessage, String aErrorCode ) {
		super( aMessage, aErrorCode );
	}

	/**
	 * Instantiates a new disposed exception.
	 *
	 * @param aMessage the a message
	 * @param aCause the a cause
	 * @param aErrorCode the a error code
	 */
	public DisposedException( String aMessage, Throwable aCause, String aErrorCode ) {
		super( aMessage, aCause, aErrorCode );
	}

	/**
	 * Instantiates a new disposed exception.
	 *
	 * @param aCause the a cause
	 * @param aErrorCode the a error code
	 */
	public DisposedException( Throwable aCause, String aErrorCode ) {
		super( aCause, aErrorCode );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getErrorCode() {
		final String theErrorCode = super.getErrorCode();
		// Falls back to the DISPOSED code, so this never returns null.
		return theErrorCode != null ? theErrorCode : ExceptionErrorCode.DISPOSED.getCode();
	}
}
