package org.zalmerel.cli;

import org.zalmerel.mixin.ErrorPrintStreamAccessor;
import org.zalmerel.mixin.StandardPrintStreamAccessor;

public interface CliExecutionContext extends StandardPrintStreamAccessor, ErrorPrintStreamAccessor {

	/**
	 * A message is reported using the {@link #getStandardPrintStream()}.
	 */
	default void log( String aMessage ) {
		getStandardPrintStream().println( aMessage );
	}

	/**
	 * Progress is reported using the {@link #getStandardPrintStream()}.
	 */
	default void reportProgress( String aMessage, float aProgress ) {
		getStandardPrintStream().println( aMessage + " " + Math.round( 100 * aProgress ) + "%" );
	}

	/**
	 * Returns true when a console host requests a cooperative cancellation of
	 * the running command.
	 * 
	 * @return true when the command should stop at the next cancellation point.
	 */
	boolean isCancellationRequested();
}
