package org.zalmerel.exception;

/**
 * Abstract implementation for a {@link Trap}.
 *
 */
public abstract class AbstractException extends Exception implements Trap {

	// /////////////////////////////////////////////////////////////////////////
	// CONSTANTS:
	// /////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 1L;

	// /////////////////////////////////////////////////////////////////////////
	// VARIABLES:
	// /////////////////////////////////////////////////////////////////////////

	private final String _errorCode;

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Generates an exception with message text and cause exception.
	 * 
	 * @param aMessage The translatable message text.
	 * @param aCause The cause (exception) triggering the business exception.
	 */
	public AbstractException( String aMessage, Throwable aCause ) {
		super( aMessage, aCause );

		// Without an explicit code this stays null. Subclasses may substitute a default in
		// getErrorCode.
		_errorCode = null;
	}

	/**
	 * Generates an exception with a message.
	 * 
	 * @param aMessage The translatable message text.
	 */
	public AbstractException( String aMessage ) {
		super( aMessage );

		_errorCode = null;
	}

	/**
	 * Generates an exception with a cause exception.
	 * 
	 * @param aCause The cause (exception) triggering the business exception.
	 */
	public AbstractException( Throwable aCause ) {
		super( aCause );

		_errorCode = null;
	}

	/**
	 * Generates an exception with message text and cause exception.
	 * 
	 * @param aMessage The translatable message text.
	 * @param aCause The cause (exception) triggering the business exception.
	 * @param aErrorCode An error code uniquely identifying this trap.
	 */
	public AbstractException( String aMessage, Throwable aCause, String aErrorCode ) {
		super( aMessage, aCause );

		// Stored as given. A null code behaves like the constructors that take no code.
		_errorCode = aErrorCode;
	}

	/**
	 * Generates an exception with a message.
	 * 
	 * @param aMessage The translatable message text.
	 * @param aErrorCode An error code uniquely identifying this trap.
	 */
	public AbstractException( String aMessage, String aErrorCode ) {
		super( aMessage );

		_errorCode = aErrorCode;
	}

	/**
	 * Generates an exception with a cause exception.
	 * 
	 * @param aCause The cause (exception) triggering the business exception.
	 * @param aErrorCode An error code uniquely identifying this trap.
	 */
	public AbstractException( Throwable aCause, String aErrorCode ) {
		super( aCause );

		_errorCode = aErrorCode;
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMessage() {

		// The stored message acts as a pattern that Trap.asMessage fills with getPatternArguments.
		// Subclasses supply those arguments.
		return Trap.asMessage( super.getMessage(), getPatternArguments() );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getLocalizedMessage() {
		// Resolves against the locale MessageLocale.toLocale provides rather than taking a locale
		// from the caller.
		return getLocalizedMessage( MessageLocale.toLocale() );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		String theMessage = getMessage();
		// Uses the pattern-resolved message. When it is null, only the class name is printed.
		return ( theMessage != null ) ? ( getClass().getName() + ": " + theMessage ) : getClass().getName();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getErrorCode() {
		// May be null. Subclasses override this to supply a default code.
		return _errorCode;
	}
}
