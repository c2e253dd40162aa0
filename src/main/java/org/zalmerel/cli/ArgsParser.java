package org.zalmerel.cli;

import java.util.List;

/**
 * Parses command line args against an args syntax {@link Term}.
 */
public interface ArgsParser {

	/**
	 * Parses the args without throwing.
	 * 
	 * @param aArgs The args.
	 * 
	 * @return The result, with the values found even for incomplete args.
	 */
	ArgsProbe probeArgs( String... aArgs );

	/**
	 * Parses the args and sets the operands' values.
	 * 
	 * @param aArgs The args.
	 * 
	 * @return The operands that got a value.
	 * 
	 * @throws ArgsSyntaxException When the args do not match the syntax.
	 */
	List<Operand<?>> evalArgs( String... aArgs ) throws ArgsSyntaxException;

	/**
	 * @return The args syntax.
	 */
	Term getArgsSyntax();
}
