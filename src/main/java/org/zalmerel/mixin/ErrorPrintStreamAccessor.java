package org.zalmerel.mixin;

import java.io.PrintStream;

/**
 * Provides access to the error print stream.
 */
public interface ErrorPrintStreamAccessor {

	/**
	 * Retrieves the error print stream.
	 * 
	 * @return The error print stream.
	 */
	PrintStream getErrorPrintStream();
}
