/*
 * Drives the text UI form of CtxTuiHelper on a 100 × 40 Lanterna virtual terminal. runTui runs on
 * a daemon thread while the test thread sends keystrokes and polls the screen text. The form is
 * filled from the args plus the "count: 3" input stream. testTuiForm checks the fields, the
 * command-line preview and the colors. It also checks that Run without a selected action shows the
 * reason instead of running, and that after "copy" is selected the command's output and progress
 * appear. testLaunchAndDefaults checks the default color, command mode without --tui, a builder
 * without syntax, and that toArgsSyntax keeps a syntax already holding the TUI flag.
 */
package org.zalmerel.archetype;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.zalmerel.cli.Condition;
import org.zalmerel.cli.Flag;
import org.zalmerel.cli.Operation;
import org.zalmerel.cli.Option;
import org.zalmerel.cli.Term;
import org.zalmerel.cli.ext.tui.TuiColorMetrics;
import org.zalmerel.cli.ext.tui.TuiFlag;

import com.googlecode.lanterna.TerminalSize;
import com.googlecode.lanterna.TextColor;
import com.googlecode.lanterna.gui2.Label;
import com.googlecode.lanterna.input.KeyStroke;
import com.googlecode.lanterna.input.KeyType;
import com.googlecode.lanterna.terminal.virtual.DefaultVirtualTerminal;

class CtxTuiHelperTest {

	/**
	 * Prints the file and count properties and leaves a progress open at 1 of 2, which the form is
	 * expected to show as "Copying 50%".
	 */
	private static final CliHelperCommand<CtxHelper> COMMAND = aHelper -> {
		aHelper.getStandardPrintStream().println( "ran " + aHelper.getApplicationProperties().get( "file" ) + " " + aHelper.getApplicationProperties().get( "count" ) );
		aHelper.getCliReporter().createProgress( "Copying", 2 ).update( 1 );
	};

	@Test
	void testTuiForm() throws Exception {
		// Colors that differ from the default scheme, so the background check below proves they
		// were applied.
		final TuiColorMetrics theColors = new TuiColorMetrics() {
			@Override
			public TextColor getForegroundColor() {
				return TextColor.ANSI.YELLOW;
			}

			@Override
			public TextColor getBackgroundColor() {
				return TextColor.ANSI.GREEN;
			}

			@Override
			public TextColor getAccentColor() {
				return TextColor.ANSI.RED;
			}
		};
		final DefaultVirtualTerminal theTerminal = new DefaultVirtualTerminal( new TerminalSize( 100, 40 ) );
		// Only the file comes from the args; count 3 comes from the builder's input stream.
		final Thread theTui = open( builder( "--tui", "--file", "a.txt" ).withColorMetrics( theColors ).withContent( new Label( "EXTRA CONTENT" ) ), theTerminal );
		String theScreen = await( theTerminal, "< Quit >" );
		final String theForm = theScreen.replaceAll( " +", " " );
		for ( String eText : new String[] { "file a.txt", "count 3", "force [ ]", "copy [ ]", "move [ ]", "tuiapp --file a.txt --count 3", "EXTRA CONTENT", "< Run > < Quit >" } ) {
			assertTrue( theForm.contains( eText ), eText );
		}
		// No check box is expected for the TUI flag itself.
		assertFalse( theForm.contains( "tui [" ) );
		// Each screen row in the text is 100 characters plus '\n', so index % 101 is the column
		// and index / 101 the row. For example, index 205 is column 3 of row 2.
		assertEquals( TextColor.ANSI.GREEN, theTerminal.getCharacter( theScreen.indexOf( "tuiapp" ) % 101, theScreen.indexOf( "tuiapp" ) / 101 ).getBackgroundColor() );
		// Run while no action is selected: the reason shows, the command does not run.
		keys( theTerminal, KeyType.ReverseTab, KeyType.ReverseTab, KeyType.Enter );
		assertFalse( await( theTerminal, "( copy | move )" ).contains( "ran " ) );
		// Select "copy" (Run > Quit > file > count > force > copy), then back to Run.
		keys( theTerminal, KeyType.Tab, KeyType.Tab, KeyType.Tab, KeyType.Tab, KeyType.Tab );
		// A space toggles the focused "copy" check box.
		theTerminal.addInput( new KeyStroke( ' ', false, false ) );
		await( theTerminal, "[x]" );
		// Five ReverseTab presses walk back from copy to Run.
		keys( theTerminal, KeyType.ReverseTab, KeyType.ReverseTab, KeyType.ReverseTab, KeyType.ReverseTab, KeyType.ReverseTab, KeyType.Enter );
		theScreen = await( theTerminal, "Copying 50%" );
		assertTrue( theScreen.contains( "ran a.txt 3" ) );
		// The preview now places the selected operation before the options.
		assertTrue( theScreen.replaceAll( " +", " " ).contains( "tuiapp copy --file a.txt --count 3" ) );
		// From Run, Tab moves to Quit.
		keys( theTerminal, KeyType.Tab, KeyType.Enter );
		// The join is bounded at 15 s, and the liveness check then proves Quit ended runTui.
		theTui.join( 15000 );
		assertFalse( theTui.isAlive() );
	}

	@Test
	void testLaunchAndDefaults() throws Exception {
		// The default scheme colors the window when no color metrics are given.
		final DefaultVirtualTerminal theTerminal = new DefaultVirtualTerminal( new TerminalSize( 100, 40 ) );
		final Thread theTui = open( builder( "--tui" ), theTerminal );
		final String theScreen = await( theTerminal, "< Quit >" );
		assertEquals( TextColor.ANSI.WHITE, theTerminal.getCharacter( theScreen.indexOf( "tuiapp" ) % 101, theScreen.indexOf( "tuiapp" ) / 101 ).getBackgroundColor() );
		// From the initial focus, one ReverseTab reaches Quit, while testTuiForm needed two to
		// reach Run.
		keys( theTerminal, KeyType.ReverseTab, KeyType.Enter );
		theTui.join( 15000 );
		assertFalse( theTui.isAlive() );
		// --tui is found in the prepared syntax; without it the command runs in command mode.
		assertTrue( builder( "--tui" ).isTuiLaunch( false ) );
		final ByteArrayOutputStream theOut = new ByteArrayOutputStream();
		final CtxTuiHelper.Builder theBuilder = builder( "copy", "--file", "b.txt" ).withStandardOut( new PrintStream( theOut, true, StandardCharsets.UTF_8 ) );
		assertFalse( theBuilder.isTuiLaunch( true ) );
		// Runs in command mode on this thread; count 3 still comes from the input stream.
		theBuilder.run( COMMAND );
		assertTrue( theOut.toString( StandardCharsets.UTF_8 ).contains( "ran b.txt 3" ) );
		// Without a syntax, the TUI flag alone is accepted.
		final CtxTuiHelper.Builder theBare = CtxTuiHelper.builder().withName( "baker" ).withArgsSyntax( null ).withStandardOut( theBuilder.standardOut ).withShutDownHook( new CliHelper.CommandShutdown( true ) );
		theBare.run( aHelper -> aHelper.getStandardPrintStream().println( "baked" ) );
		assertTrue( theOut.toString( StandardCharsets.UTF_8 ).contains( "baked" ) );
		assertTrue( theBare.withArgs( "--tui" ).isTuiLaunch( false ) );
		// A syntax holding the flag stays as it is.
		final Term theFlag = new TuiFlag();
		final Term theCondition = new Condition( Condition.Kind.ANY, theFlag );
		// The very same instance is returned when the term is the flag or a condition containing
		// it.
		assertSame( theFlag, TuiHelper.TuiRunner.toArgsSyntax( theFlag ) );
		assertSame( theCondition, TuiHelper.TuiRunner.toArgsSyntax( theCondition ) );
	}

	private static CtxTuiHelper.Builder builder( String... aArgs ) {
		// The syntax holds no TUI flag, yet "--tui" in the args is expected to open the form.
		// "copy" and "move" are mutually exclusive, and count and force are optional.
		final Term theSyntax = new Condition( Condition.Kind.REQUIRED, new Condition( Condition.Kind.XOR, new Operation( "copy", "Copies." ), new Operation( "move", "Moves." ) ), new Option<>( 'f', "file", String.class, "file", "The file." ), new Condition( Condition.Kind.ANY, new Option<>( null, "count", Integer.class, "count", "The count." ), new Flag( null, "force", "force", "Forces." ) ) );
		return CtxTuiHelper.builder().withName( "tuiapp" ).withArgsSyntax( theSyntax ).withArgs( aArgs ).withInputStream( new ByteArrayInputStream( "count: 3\n".getBytes( StandardCharsets.UTF_8 ) ) ).withShutDownHook( new CliHelper.CommandShutdown( true ) );
	}

	private static Thread open( CtxTuiHelper.Builder aBuilder, DefaultVirtualTerminal aTerminal ) {
		// As a daemon thread, a TUI that never quits cannot keep the JVM running after the tests.
		final Thread theThread = new Thread( () -> aBuilder.runTui( aTerminal, COMMAND ) );
		theThread.setDaemon( true );
		theThread.start();
		return theThread;
	}

	private static void keys( DefaultVirtualTerminal aTerminal, KeyType... aKeys ) {
		for ( KeyType eKey : aKeys ) {
			aTerminal.addInput( new KeyStroke( eKey ) );
		}
	}

	private static String await( DefaultVirtualTerminal aTerminal, String aText ) throws InterruptedException {
		// Polls up to 300 times at 100 ms, about 30 s, reading all 40 rows across all 100 columns.
		for ( int i = 0; i < 300; i++ ) {
			final StringBuilder theScreen = new StringBuilder();
			aTerminal.forEachLine( 0, 39, ( aRow, aLine ) -> {
				for ( int eColumn = 0; eColumn < 100; eColumn++ ) {
					theScreen.append( aLine.getCharacterAt( eColumn ).getCharacterString() );
				}
				theScreen.append( '\n' );
			} );
			if ( theScreen.indexOf( aText ) >= 0 ) {
				return theScreen.toString();
			}
			Thread.sleep( 100 );
		}
		throw new AssertionError( "Not shown: " + aText );
	}
}
