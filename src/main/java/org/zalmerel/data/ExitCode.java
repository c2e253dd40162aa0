package org.zalmerel.data;

/**
 * The statuses a command line application exits with.
 */
public enum ExitCode {

	/**
	 * The command succeeded.
	 */
	SUCCESS( 0 ),

	/**
	 * The command failed.
	 */
	FAILURE( 1 ),

	/**
	 * The command line arguments were invalid.
	 */
	INVALID_ARGS( 2 );

	private final int _statusCode;

	private ExitCode( int aStatusCode ) {
		_statusCode = aStatusCode;
	}

	/**
	 * Returns the status passed to the operating system.
	 *
	 * @return The status code.
	 */
	public int getStatusCode() {
		return _statusCode;
	}
}
