package org.zalmerel.logger;

/**
 * A logger for the messages and progress of a running application.
 */
public interface RuntimeLogger {

	/**
	 * Logs an info message.
	 *
	 * @param aMessage The message.
	 */
	void info( String aMessage );

	/**
	 * Logs a warning.
	 *
	 * @param aMessage The message.
	 */
	void warn( String aMessage );

	/**
	 * Logs an error.
	 *
	 * @param aMessage The message.
	 */
	void error( String aMessage );

	/**
	 * Logs an error with its exception.
	 *
	 * @param aMessage The message.
	 * @param aException The exception.
	 */
	void error( String aMessage, Throwable aException );

	/**
	 * Logs a progress.
	 *
	 * @param aPriority The priority.
	 * @param aMessage The progress message.
	 * @param aProgress The progress.
	 */
	void logProgress( LogPriority aPriority, String aMessage, LogProgress aProgress );

	/**
	 * Logs a separator line between two blocks of records.
	 */
	void printSeparator();

	/**
	 * Closes the current block of records.
	 */
	void printTail();
}
