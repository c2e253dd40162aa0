package org.zalmerel.mixin;

import java.io.PrintStream;

/**
 * Provides access to the standard print stream.
 */
public interface StandardPrintStreamAccessor {

	/**
	 * Retrieves the standard print stream.
	 * 
	 * @return The standard print stream.
	 */
	PrintStream getStandardPrintStream();
}
