/*
 * Tests the command line helpers end to end, capturing standard and error output in two byte
 * buffers that are fresh for each test, since JUnit makes a new instance per method. Each run gets
 * a CommandShutdown, and the tests expect every exit to be thrown as a CommandExit carrying the
 * status code rather than ending the JVM. toBuilder assembles an AppHelper builder from YAML text,
 * an optional count option and arguments. assertFailure runs such a builder with a body that
 * always throws an IOException, then checks exit code 1 and the error text.
 */
package org.zalmerel.archetype;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.zalmerel.cli.Condition;
import org.zalmerel.cli.Flag;
import org.zalmerel.cli.Option;
import org.zalmerel.cli.SyntaxMetrics;

import example.Greeter;

class CliHelperTest {

	private final ByteArrayOutputStream _out = new ByteArrayOutputStream(), _err = new ByteArrayOutputStream();

	@Test
	void testExample( @TempDir Path aDir ) throws IOException {
		// The file sets the name to Config, but the --name argument wins, as the later "Howdy,
		// Ada!" assertion shows, while the greeting itself comes from the file.
		final Path theConfig = Files.writeString( aDir.resolve( "greeter.yaml" ), "greeting: Howdy\nname: Config\n" );
		Greeter.builder().withArgs( "greet", "--name", "Ada", "-c", theConfig.toString(), "--verbose" ).withStandardOut( new PrintStream( _out, true ) ).withShutDownHook( new CliHelper.CommandShutdown( true ) ).run( Greeter::greet );
		final String theOut = _out.toString();
		assertTrue( theOut.startsWith( "Greeter" + System.lineSeparator() + "Greets someone." ), theOut );
		assertTrue( theOut.contains( "Greeting 100%" ), theOut );
		assertTrue( theOut.contains( "INFO: Howdy, Ada!" ), theOut );
	}

	@Test
	void testCliSupport( @TempDir Path aDir ) throws IOException {
		final Option<Integer> theCount = new Option<>( 'n', "count", Integer.class, "count", "A count." );
		final InputStream theIn = System.in;
		// Replaces standard input so readPassword gets "secret" up to the line break; the finally
		// block puts the original stream back.
		System.setIn( new ByteArrayInputStream( "secret\nrest".getBytes() ) );
		try {
			// The YAML sets count to 1 but the argument -n 5 overrides it, and with these
			// delimiters the nested color answers to "app.color".
			final CliHelper.CommandExit theExit = assertThrows( CliHelper.CommandExit.class, () -> toBuilder( "application:\n  version: 1.2\napp:\n  color: red\ncount: 1\n", theCount, "--quiet", "--debug", "-n", "5" ).withDelimiters( '.', '/' ).withSyntaxMetrics( SyntaxMetrics.UPPER_CASE ).run( aHelper -> {
				assertTrue( aHelper.isQuiet() && aHelper.isDebug() && !aHelper.isVerbose() && aHelper.isEmbedded() );
				assertEquals( "red", aHelper.getApplicationProperties().get( "app.color" ) );
				assertEquals( "5", aHelper.getApplicationProperties().get( "count" ) );
				assertEquals( "5", aHelper.getApplicationProperties().get( "--count" ) );
				// The args also answer by their usage names in the syntax metrics handed in.
				assertEquals( "5", aHelper.getApplicationProperties().get( "COUNT" ) );
				assertNull( aHelper.getApplicationProperties().get( "<count>" ) );
				assertEquals( Locale.GERMAN, aHelper.getLocale() );
				assertEquals( "Hallo Ada!", aHelper.toLocalizedMessage( "greeting", "Hello {0}!", "Ada" ) );
				assertEquals( "Hi Ada!", aHelper.toLocalizedMessage( "missing", "Hi {0}!", "Ada" ) );
				assertArrayEquals( new String[] { "-n", "--count" }, aHelper.toOptions( theCount ) );
				assertArrayEquals( "secret".toCharArray(), aHelper.readPassword( "Password: " ) );
				aHelper.getCliReporter().info( "hidden" );
				aHelper.printVersion();
				aHelper.printSysInfo();
				aHelper.printException( "oops" );
				final File theFile = aDir.resolve( "sub/copy.properties" ).toFile();
				aHelper.createResourceFile( "CliHelper_de.properties", theFile );
				aHelper.createResourceFile( "/ctxapp.yaml", theFile.getPath() );
				assertTrue( Files.readString( theFile.toPath() ).startsWith( "greeting=Hallo" ) );
				assertThrows( FileNotFoundException.class, () -> aHelper.createResourceFile( "missing", new File( aDir.toFile(), "missing" ) ) );
				assertSame( CliHelper.class, aHelper.getMessageBundleAnchor() );
				assertNotNull( aHelper.getRuntimeLogger() );
				aHelper.getStandardPrintStream().println( "standard" );
				// exit(3) leaves the body by throwing CommandExit, whose status code is checked
				// once the lambda is done.
				aHelper.exit( 3 );
			} ) );
			assertEquals( 3, theExit._statusCode );
		}
		finally {
			System.setIn( theIn );
		}
		// Everything before the java.vendor line must be the password prompt, then "app 1.2" and
		// the java.version line; the "hidden" info message does not show up there.
		assertEquals( "Password: " + String.join( System.lineSeparator(), "app 1.2", "java.version: " + System.getProperty( "java.version" ) ), _out.toString().substring( 0, _out.toString().indexOf( "java.vendor" ) ).strip() );
		assertTrue( _out.toString().endsWith( "standard" + System.lineSeparator() ) );
		assertEquals( "oops" + System.lineSeparator(), _err.toString() );
	}

	@Test
	void testFailures() {
		// An unknown argument exits with status 2, prints the usage to error output and writes
		// nothing to standard output.
		assertEquals( 2, assertThrows( CliHelper.CommandExit.class, () -> Greeter.builder().withArgs( "greet", "--bogus" ).withStandardOut( new PrintStream( _out ) ).withErrorOut( new PrintStream( _err, true ) ).withShutDownHook( new CliHelper.CommandShutdown( true ) ).run( Greeter::greet ) )._statusCode );
		assertTrue( _err.toString().contains( "--bogus" ) && _err.toString().contains( "greeter greet [-n <name>]" ), _err.toString() );
		assertEquals( "", _out.toString() );
		// Malformed YAML and a missing config file each end with exit code 1 and an error naming
		// the cause.
		assertFailure( toBuilder( "a: [", null ), "no valid YAML" );
		assertFailure( toBuilder( null, null, "--config", "missing.yaml" ), "missing.yaml" );
		// The stack trace line of this test appears in error output only when --debug is given.
		for ( boolean isDebug : new boolean[] { false, true } ) {
			_err.reset();
			assertFailure( toBuilder( null, null, isDebug ? new String[] { "--debug" } : new String[0] ), "IOException: disk full" );
			assertEquals( isDebug, _err.toString().contains( "\tat org.zalmerel.archetype.CliHelperTest" ) );
		}
	}

	private void assertFailure( AppHelper.Builder aBuilder, String aError ) {
		assertEquals( 1, assertThrows( CliHelper.CommandExit.class, () -> aBuilder.run( aHelper -> {
			throw new IOException( "disk full" );
		} ) )._statusCode );
		assertTrue( _err.toString().contains( aError ), _err.toString() );
	}

	private AppHelper.Builder toBuilder( String aConfig, Option<Integer> aOption, String... aArgs ) {
		// Any of the flags and options may be given; without a count option, a flag -x takes its
		// place.
		final Condition theSyntax = new Condition( Condition.Kind.ANY, new Flag( null, "verbose", "verbose", null ), new Flag( null, "quiet", "quiet", null ), new Flag( null, "debug", "debug", null ), new Option<>( null, "config", String.class, "config", null ), aOption != null ? aOption : new Flag( 'x', null, "x", null ) );
		// The German locale and the CliHelper message bundle give "Hallo" for the greeting key,
		// and null config text means no input stream is set.
		return AppHelper.builder().withName( "app" ).withArgs( aArgs ).withArgsSyntax( theSyntax ).withLocale( Locale.GERMAN ).withMessageBundle( CliHelper.class, CliHelper.class.getName() ).withResourceClass( CliHelperTest.class ).withInputStream( aConfig != null ? new ByteArrayInputStream( aConfig.getBytes() ) : null ).withStandardOut( new PrintStream( _out, true ) ).withErrorOut( new PrintStream( _err, true ) ).withShutDownHook( new CliHelper.CommandShutdown( true ) );
	}
}
