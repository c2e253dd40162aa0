package org.zalmerel.cli;

/**
 * Provides access to an {@link ArgsParser}.
 */
public interface ArgsParserAccessor {

	/**
	 * @return The args parser.
	 */
	ArgsParser getArgsParser();
}
