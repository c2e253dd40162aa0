package org.zalmerel.exception;

/**
 * Abstract implementation for a {@link Trap}.
 *
 */
public abstract class AbstractRuntimeException extends RuntimeException implements Trap {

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
	public AbstractRuntimeException( String aMessage, Throwable aCause ) {
		// Unchecked base for the exceptions in this package that must not be declared by callers.
		super( aMessage, aCause );

		_errorCode = null;
	}

	/**
	 * Generates an exception with a message.
	 * 
	 * @param aMessage The translatable message text.
	 */
	public AbstractRuntimeException( String aMessage ) {
		super( aMessage );

		// Without an explicit code this stays null. Subclasses such as DisposedException
		// substitute a default.
		_errorCode = null;
	}

	/**
	 * Generates an exception with a cause exception.
	 * 
	 * @param aCause The cause (exception) triggering the business exception.
	 */
	public AbstractRuntimeException( Throwable aCause ) {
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
	public AbstractRuntimeException( String aMessage, Throwable aCause, String aErrorCode ) {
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
	public AbstractRuntimeException( String aMessage, String aErrorCode ) {
		super( aMessage );

		_errorCode = aErrorCode;
	}

	/**
	 * Generates an exception with a cause exception.
	 * 
	 * @param aCause The cause (exception) triggering the business exception.
	 * @param aErrorCode An error code uniquely identifying this trap.
	 */
	public AbstractRuntimeException( Throwable aCause, String aErrorCode ) {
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
		return Trap.asMessage( super.getMessage(), getPatternArguments() );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getLocalizedMessage() {
		// Resolves against the locale MessageLocale.toLocale provides.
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
		// Null unless a code was passed in or a subclass overrides this method.
		return _errorCode;
	}
}
