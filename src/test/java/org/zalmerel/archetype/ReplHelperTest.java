/*
 * Feeds one scripted session through System.in to both ReplHelper and CtxReplHelper. It checks the
 * prompt and show output, the set, append, select, deselect, unset and clear commands, and the
 * errors on the error stream. It also checks that run executes COMMAND, and that input after quit
 * is never read. testLaunch runs the builder in command mode and checks when isReplLaunch reports
 * a REPL launch under withReplOnEmptyArgs.
 */
package org.zalmerel.archetype;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.zalmerel.cli.ArrayOperand;
import org.zalmerel.cli.Condition;
import org.zalmerel.cli.Flag;
import org.zalmerel.cli.Operation;
import org.zalmerel.cli.Option;
import org.zalmerel.cli.ext.repl.ReplFlag;

class ReplHelperTest {

	/**
	 * The first run comes before any action is chosen. "set level 0" followed by run makes COMMAND
	 * exit with 2, and "set level" lacks a value. "nosuch" and "bogus" are unknown, and "ignored"
	 * follows quit.
	 */
	private static final String SCRIPT = "show\nrun\nset level 9\nappend tag x\nappend tag y\nset verbose true\nselect list\ndeselect list\nselect pack\nselect nosuch\nset nosuch 1\nbogus\nshow\nrun\nset level 0\nrun\nset level\nset level 9\nunset tag\nshow\nhelp\nclear\nshow\nquit\nignored\n";

	/**
	 * Exits with status 2 when level is "0"; otherwise it reports, draws a progress and prints a
	 * result.
	 */
	private static final CliHelperCommand<CliSupport> COMMAND = aHelper -> {
		if ( "0".equals( aHelper.getApplicationProperties().get( "level" ) ) ) {
			aHelper.exit( 2 );
		}
		aHelper.getCliReporter().info( "Packing" );
		final CliProgress theProgress = aHelper.getCliReporter().createProgress( "Step", 2 );
		theProgress.begin();
		theProgress.update( 1 );
		theProgress.complete();
		aHelper.getCliReporter().result( "Packed " + aHelper.getApplicationProperties().get( "file" ) + " at " + aHelper.getApplicationProperties().get( "level" ) );
	};

	@Test
	void testRepl() throws Exception {
		for ( AbstractCliBuilder<?, ?> eBuilder : new AbstractCliBuilder<?, ?>[] { ReplHelper.builder(), CtxReplHelper.builder() } ) {
			final ByteArrayOutputStream theOut = new ByteArrayOutputStream();
			final ByteArrayOutputStream theErr = new ByteArrayOutputStream();
			// "level: 7" comes from the builder's input stream, so the first show lists level 7
			// and no actions.
			run( eBuilder, theOut, theErr, SCRIPT, "--repl", "--file", "a.txt" );
			final String theText = theOut.toString().replace( System.lineSeparator(), "\n" );
			final String theErrors = theErr.toString();
			assertTrue( theText.startsWith( "packer: type \"help\" for the commands.\npacker> file = a.txt\nlevel = 7\nActions: \nCommand line: --file a.txt --level 7\npacker> " ), theText );
			assertTrue( theErrors.startsWith( "Not executable yet: " ), theErrors );
			assertTrue( theErrors.contains( "<nosuch>" ) && theErrors.contains( "<bogus>" ) && theErrors.contains( "The command failed: " ) && theErrors.contains( "Missing value for <set>" ) && !theErrors.contains( "ignored" ), theErrors );
			// "select list" then "deselect list" then "select pack" leaves "pack" as the only
			// action.
			assertTrue( theText.contains( "file = a.txt\nlevel = 9\ntag = x, y\nverbose = true\nActions: pack\nCommand line: --file a.txt --level 9 --tag x --tag y --verbose pack\n" ), theText );
			assertTrue( theText.contains( "INFO: Packing\n" ) && theText.contains( "Step 50%\n" ) && theText.contains( "Packed a.txt at 9\n" ), theText );
			// The same command line without tags, once "unset tag" has removed them.
			assertTrue( theText.contains( "Command line: --file a.txt --level 9 --verbose pack\n" ), theText );
			// The help output is expected to include "unset ALIAS" and "Actions: pack, list".
			assertTrue( theText.contains( "unset ALIAS" ) && theText.contains( "Actions: pack, list\n" ), theText );
			// After clear, show prints an empty command line; quit then ends the session after the
			// last prompt.
			assertTrue( theText.endsWith( "Command line: \npacker> \n" ), theText );
		}
	}

	@Test
	void testLaunch() throws Exception {
		final ByteArrayOutputStream theOut = new ByteArrayOutputStream();
		// Without --repl and with the action given, the command runs once and no prompt appears.
		run( ReplHelper.builder(), theOut, new ByteArrayOutputStream(), "", "--file", "a.txt", "pack" );
		assertTrue( theOut.toString().contains( "Packed a.txt at 7" ) && !theOut.toString().contains( "packer> " ), theOut.toString() );
		assertTrue( ReplHelper.builder().withReplOnEmptyArgs( true ).isReplLaunch( true ) );
		assertFalse( ReplHelper.builder().withReplOnEmptyArgs( true ).isReplLaunch( false ) );
		assertFalse( ReplHelper.builder().isReplLaunch( true ) );
		// Args are given here, so even with withReplOnEmptyArgs(true) no REPL launch is reported.
		assertFalse( CtxReplHelper.builder().withReplOnEmptyArgs( true ).withArgs( "--file", "a.txt" ).withArgsSyntax( syntax() ).isReplLaunch( true ) );
		assertTrue( CtxReplHelper.builder().withReplOnEmptyArgs( true ).isReplLaunch( true ) );
	}

	private static void run( AbstractCliBuilder<?, ?> aBuilder, ByteArrayOutputStream aOut, ByteArrayOutputStream aErr, String aInput, String... aArgs ) {
		// System.in is swapped for the script and restored in finally, so later tests read the
		// original stream.
		final InputStream theIn = System.in;
		System.setIn( new ByteArrayInputStream( aInput.getBytes() ) );
		try {
			aBuilder.withName( "packer" ).withArgs( aArgs ).withArgsSyntax( syntax() ).withInputStream( new ByteArrayInputStream( "level: 7\n".getBytes() ) ).withStandardOut( new PrintStream( aOut, true ) ).withErrorOut( new PrintStream( aErr, true ) ).withBannerFontPalette( java.util.Map.of() ).withShutDownHook( new CliHelper.CommandShutdown( true ) ).run( COMMAND );
		}
		finally {
			System.setIn( theIn );
		}
	}

	private static Condition syntax() {
		return new Condition( Condition.Kind.REQUIRED, new Option<>( 'f', "file", String.class, "file", "The file." ), new Condition( Condition.Kind.ANY, new Option<>( 'l', "level", Integer.class, "level", "The level." ), new ArrayOperand<>( new Option<>( 't', "tag", String.class, "tag", "A tag." ) ), new Flag( 'v', "verbose", "verbose", "Verbose mode." ), new ReplFlag() ), new Condition( Condition.Kind.XOR, new Operation( "pack", "Packs." ), new Operation( "list", "Lists." ) ) );
	}
}
