package org.zalmerel.cli;

/**
 * A command run with the args of a command line.
 */
@FunctionalInterface
public interface CliCommand {

	/**
	 * Runs the command.
	 * 
	 * @param aArgs The command line args.
	 * @param aContext The context to report to.
	 * 
	 * @throws Exception When the command fails.
	 */
	void execute( String[] aArgs, CliExecutionContext aContext ) throws Exception;
}
