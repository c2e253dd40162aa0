package org.zalmerel.archetype;

/**
 * The {@link CliMessageMode} message mode defines how messages from the
 * command-line are to be printed or reported.
 */
public enum CliMessageMode {

	/**
	 * Messages are printed as simple lines.
	 */
	SIMPLE,

	/**
	 * With {@link #HEURISTIC} mode the way of printing depends on whether the
	 * output is interactive.
	 */
	HEURISTIC,

	/**
	 * In {@link #VERBOSE} mode, a logger is used for printing.
	 */
	VERBOSE
}
