package org.zalmerel.exception;

/**
 * The {@link BugException} is throw when an exception is no worth in an
 * application mainly within {@link Runnable} instances spawned by
 * {@link java.lang.Thread} instances or by invoking
 * {@link java.util.concurrent.ExecutorService#execute(Runnable)}.
 */
public class BugException extends AbstractRuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new bug exception.
	 *
	 * @param aMessage the message
	 */
	public BugException( String aMessage ) {
		super( aMessage );
	}

	/**
	 * Instantiates a new bug exception.
	 *
	 * @param aMessage the message
	 * @param aCause the cause
	 */
	public BugException( String aMessage, Throwable aCause ) {
		super( aMessage, aCause );
	}

	/**
	 * Instantiates a new bug exception.
	 *
	 * @param aCause the cause
	 */
	public BugException( Throwable aCause ) {
		super( aCause );
	}

	/**
	 * Instantiates a new bug exception.
	 *
	 * @param aMessage the a message
	 * @param aErrorCode the a error code
	 */
	public BugException( String aMessage, String aErrorCode ) {
		super( aMessage, aErrorCode );
	}

	/**
	 * Instantiates a new bug exception.
	 *
	 * @param aMessage the a message
	 * @param aCause the a cause
	 * @param aErrorCode the a error code
	 */
	public BugException( String aMessage, Throwable aCause, String aErrorCode ) {
		super( aMessage, aCause, aErrorCode );
	}

	/**
	 * Instantiates a new bug exception.
	 *
	 * @param aCause the a cause
	 * @param aErrorCode the a error code
	 */
	public BugException( Throwable aCause, String aErrorCode ) {
		super( aCause, aErrorCode );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getErrorCode() {
		// An explicit code always wins. Otherwise the code depends on the concrete subclass type.
		final String theErrorCode = super.getErrorCode();
		if ( theErrorCode != null ) {
			return theErrorCode;
		}
		else if ( this instanceof UnhandledEnumBugException ) {
			return ExceptionErrorCode.UNHANDLED_ENUM.getCode();
		}
		else if ( this instanceof UnhandledValueBugException ) {
			return ExceptionErrorCode.UNHANDLED_VALUE.getCode();
		}
		// A plain BugException without an explicit code reports no code.
		return null;
	}
}
