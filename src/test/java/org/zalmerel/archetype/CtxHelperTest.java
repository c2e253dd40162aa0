/*
 * Runs a CtxHelper through its builder with a verbose flag and a name option, and checks from
 * inside the command that it hands out the same properties, reporter, logger, streams and locale
 * as its wrapped CliHelper. With the CommandShutdown hook given, exit(4) inside the command is
 * expected to surface from run as a CliHelper.CommandExit with status 4. The captured standard
 * output is then compared.
 */
package org.zalmerel.archetype;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.zalmerel.cli.Condition;
import org.zalmerel.cli.Flag;
import org.zalmerel.cli.Option;

class CtxHelperTest {

	@Test
	void testCtxHelper() {
		final ByteArrayOutputStream theOut = new ByteArrayOutputStream();
		final Option<String> theName = new Option<>( 'n', "name", String.class, "name", null );
		// "-n Ada" is expected to fill the "name" property; "color" is given neither by args nor
		// by a stream here.
		final CliHelper.CommandExit theExit = assertThrows( CliHelper.CommandExit.class, () -> CtxHelper.builder().withName( "ctxapp" ).withArgs( "--verbose", "-n", "Ada" ).withArgsSyntax( new Condition( Condition.Kind.ANY, new Flag( 'v', "verbose", "verbose", null ), theName ) ).withStandardOut( new PrintStream( theOut, true ) ).withShutDownHook( new CliHelper.CommandShutdown( true ) ).run( aHelper -> {
			final CliHelper theHelper = aHelper._cliHelper;
			assertEquals( CtxHelper.class, aHelper.getClass() );
			assertEquals( "red", aHelper.getApplicationProperties().get( "color" ) );
			assertEquals( "Ada", aHelper.getApplicationProperties().get( "name" ) );
			assertSame( theHelper.getApplicationProperties(), aHelper.getApplicationProperties() );
			assertSame( theHelper.getCliReporter(), aHelper.getCliReporter() );
			assertSame( theHelper.getRuntimeLogger(), aHelper.getRuntimeLogger() );
			assertSame( theHelper.getStandardPrintStream(), aHelper.getStandardPrintStream() );
			assertSame( theHelper.getErrorPrintStream(), aHelper.getErrorPrintStream() );
			assertEquals( theHelper.getLocale(), aHelper.getLocale() );
			// Both spellings of the option are returned, the short form first.
			assertArrayEquals( new String[] { "-n", "--name" }, aHelper.toOptions( theName ) );
			// --verbose sets verbose mode only, and the helper reports itself as embedded.
			assertTrue( aHelper.isVerbose() && !aHelper.isQuiet() && !aHelper.isDebug() && aHelper.isEmbedded() );
			aHelper.printVersion();
			aHelper.exit( 4 );
		} ) );
		assertEquals( 4, theExit._statusCode );
		final String[] theLines = theOut.toString().split( System.lineSeparator() );
		// Only the first seven lines of standard output are compared; anything printed after them
		// is not checked.
		assertArrayEquals( new String[] { "# # ###", "# #  #", "###  #", "# #  #", "# # ###", "Hi", "INFO: ctxapp" }, java.util.Arrays.copyOf( theLines, 7 ) );
	}
}
