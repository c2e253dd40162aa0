/*
 * Runs a prompt loop on standard input whose lines edit the CliSession inherited from
 * AbstractInteractiveCli. Each line is trimmed, split into at most three words, and dispatched by
 * its first word to a session edit, a listing or a run of the command. run owns the loop and stops
 * when readLine returns null or evaluate returns false. evaluate turns each
 * IllegalArgumentException into a message on the error stream, so a bad line never ends the loop.
 * runCommand probes the session first and executes only when the probe reports the args as
 * executable.
 */
package org.zalmerel.cli.ext.repl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.zalmerel.cli.AbstractInteractiveCli;
import org.zalmerel.cli.ArgsProbe;
import org.zalmerel.cli.CliArgsParser;
import org.zalmerel.cli.CliCommand;
import org.zalmerel.cli.CliExecutionContext;
import org.zalmerel.cli.CliSession;
import org.zalmerel.cli.Operand;

/**
 * A REPL - read-eval-print loop - on standard input editing the
 * {@link CliSession} and running the command with its args.
 */
public class ReplApplication extends AbstractInteractiveCli {

	// /////////////////////////////////////////////////////////////////////////
	// CONSTANTS:
	// /////////////////////////////////////////////////////////////////////////

	private static final String HELP = """
		Commands:
		  set ALIAS VALUE     sets the value of an operand
		  append ALIAS VALUE  appends a value to a repeated operand
		  unset ALIAS         removes the value of an operand
		  select ACTION       selects an action
		  deselect ACTION     deselects an action
		  show                shows the values, the actions and the command line
		  run                 runs the command line
		  clear               removes all values and actions
		  help                shows this help
		  quit                ends the prompt (so does the end of input)""";

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	private ReplApplication( Builder aBuilder ) {
		super( aBuilder );
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a builder for a REPL application.
	 *
	 * @param aParser The args parser.
	 * @param aCommand The command to run.
	 *
	 * @return The builder.
	 */
	public static Builder builder( CliArgsParser aParser, CliCommand aCommand ) {
		return new Builder( aParser, aCommand );
	}

	/**
	 * Reads and evaluates lines from standard input until "quit" or the end of
	 * the input.
	 *
	 * @throws IOException When reading standard input fails.
	 */
	public void run() throws IOException {
		final PrintStream theOut = getStandardPrintStream();
		final BufferedReader theReader = new BufferedReader( new InputStreamReader( System.in ) );
		theOut.println( getTitle() + ": type \"help\" for the commands." );
		String theLine;
		// The prompt has no newline, so it is flushed before each read to show up; readLine
		// returns null at end of input, which ends the loop like "quit".
		do {
			theOut.print( getTitle() + "> " );
			theOut.flush();
			// The split limit of 3 keeps everything after the alias as one value, so "set name a b
			// c" yields set, name and "a b c"; an empty line splits to a single empty word, which
			// evaluate ignores.
			theLine = theReader.readLine();
		} while ( theLine != null && evaluate( theLine.trim().split( "\\s+", 3 ) ) );
		// The end of input arrives after a prompt without a newline, so this moves the output to a
		// fresh line.
		theOut.println();
	}

	/**
	 * Returns false only for "quit"; every other first word, unknown ones included, returns true
	 * so the loop reads on.
	 */
	private boolean evaluate( String[] aWords ) {
		final CliSession theSession = getSession();
		try {
			switch ( aWords[0] ) {
			case "" -> {}
			case "set" -> theSession.setValue( toWord( aWords, 1 ), toWord( aWords, 2 ) );
			case "append" -> theSession.appendValue( toWord( aWords, 1 ), toWord( aWords, 2 ) );
			case "unset" -> theSession.setValue( toWord( aWords, 1 ), null );
			case "select" -> theSession.selectAction( toWord( aWords, 1 ) );
			case "deselect" -> theSession.deselectAction( toWord( aWords, 1 ) );
			case "show" -> show();
			case "run" -> runCommand( theSession.probe() );
			case "clear" -> theSession.clear();
			case "help" -> help();
			case "quit" -> {
				return false;
			}
			// Unknown words are reported through the same catch as missing words and session
			// errors, so the prompt stays alive.
			default -> throw new IllegalArgumentException( "Unknown command <" + aWords[0] + ">, type \"help\" for the commands." );
			}
		}
		catch ( IllegalArgumentException e ) {
			getErrorPrintStream().println( e.getMessage() );
		}
		return true;
	}

	private void runCommand( ArgsProbe aProbe ) {
		// A probe that is not executable carries the exception explaining why, and the command is
		// not run.
		if ( !aProbe.isExecutable() ) {
			getErrorPrintStream().println( "Not executable yet: " + aProbe.getException().getMessage() );
			return;
		}
		try {
			// The context hands over this application's streams and never requests cancellation,
			// so the command runs to its end.
			execute( new CliExecutionContext() {
				@Override
				public PrintStream getStandardPrintStream() {
					return ReplApplication.this.getStandardPrintStream();
				}

				@Override
				public PrintStream getErrorPrintStream() {
					return ReplApplication.this.getErrorPrintStream();
				}

				@Override
				public boolean isCancellationRequested() {
					return false;
				}
			} );
		}
		catch ( Exception e ) {
			// Any exception from the command is printed and swallowed so the prompt continues.
			getErrorPrintStream().println( "The command failed: " + e.getMessage() );
		}
	}

	private void show() {
		// The value operands come one per alias.
		for ( Operand<?> eOperand : getSession().getSyntaxModel().getValueOperands() ) {
			// Values of a repeated operand are held one per line; the newlines become ", " to keep
			// the listing on one line, so "a\nb" shows as "a, b".
			final String theValue = getSession().getValues().get( eOperand );
			if ( theValue != null ) {
				getStandardPrintStream().println( eOperand.getAlias() + " = " + theValue.replace( "\n", ", " ) );
			}
		}
		getStandardPrintStream().println( "Actions: " + toAliases( getSession().getSelectedActions() ) );
		getStandardPrintStream().println( "Command line: " + String.join( " ", getSession().toArgs() ) );
	}

	private void help() {
		getStandardPrintStream().println( HELP );
		getStandardPrintStream().println( "Values: " + toAliases( getSession().getSyntaxModel().getValueOperands() ) );
		getStandardPrintStream().println( "Actions: " + toAliases( getSession().getSyntaxModel().getActions() ) );
	}

	private static String toAliases( Iterable<Operand<?>> aOperands ) {
		final List<String> theAliases = new ArrayList<>();
		for ( Operand<?> eOperand : aOperands ) {
			// Operands sharing an alias are listed once, in the order first seen.
			if ( !theAliases.contains( eOperand.getAlias() ) ) {
				theAliases.add( eOperand.getAlias() );
			}
		}
		return String.join( ", ", theAliases );
	}

	private static String toWord( String[] aWords, int aIndex ) {
		// Index 1 names the alias or action, any other index the value; "set name" has two words,
		// so asking for index 2 gives "Missing value for <set>".
		if ( aWords.length <= aIndex ) {
			throw new IllegalArgumentException( "Missing " + ( aIndex == 1 ? "alias or action" : "value" ) + " for <" + aWords[0] + ">, type \"help\" for the commands." );
		}
		return aWords[aIndex];
	}

	// /////////////////////////////////////////////////////////////////////////
	// INNER CLASSES:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Builder of a {@link ReplApplication}.
	 */
	public static class Builder extends AbstractInteractiveCli.Builder<Builder> {

		private Builder( CliArgsParser aParser, CliCommand aCommand ) {
			super( aParser, aCommand );
		}

		/** {@inheritDoc} */
		@Override
		public ReplApplication build() {
			return new ReplApplication( this );
		}
	}
}
