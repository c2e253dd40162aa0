package org.zalmerel.cli;

import org.zalmerel.exception.AbstractException;

/**
 * Thrown when command line args do not match the args syntax.
 */
public class ArgsSyntaxException extends AbstractException {

	private static final long serialVersionUID = 1L;

	private final CliErrorCode _cliErrorCode;

	/**
	 * @param aCliErrorCode The error code.
	 * @param aMessage The message.
	 */
	public ArgsSyntaxException( CliErrorCode aCliErrorCode, String aMessage ) {
		this( aCliErrorCode, aMessage, null );
	}

	/**
	 * @param aCliErrorCode The error code.
	 * @param aMessage The message.
	 * @param aCause The cause.
	 */
	public ArgsSyntaxException( CliErrorCode aCliErrorCode, String aMessage, Throwable aCause ) {
		super( aMessage, aCause, aCliErrorCode.getCode() );
		_cliErrorCode = aCliErrorCode;
	}

	/**
	 * @return The error code.
	 */
	public CliErrorCode getCliErrorCode() {
		return _cliErrorCode;
	}
}
