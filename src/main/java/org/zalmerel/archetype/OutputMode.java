package org.zalmerel.archetype;

/**
 * The {@link OutputMode} defines how much output a console application
 * produces.
 */
public enum OutputMode {

	/**
	 * The default output mode.
	 */
	NORMAL,
	/**
	 * The verbose output mode.
	 */
	VERBOSE,
	/**
	 * The quiet output mode.
	 */
	QUIET;

}
