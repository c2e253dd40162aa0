/*
 * Wraps an AppHelper builder and a command as a CliCommand through
 * InteractiveRunner.createCommand. It executes the command twice against a stub
 * CliExecutionContext that records log and progress calls. Progress, log messages and results are
 * expected to go to the context. A nonzero exit status is expected to become an
 * IllegalStateException whose message is German, following the builder's locale.
 */
package org.zalmerel.archetype;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.zalmerel.cli.CliCommand;
import org.zalmerel.cli.CliExecutionContext;
import org.zalmerel.cli.Condition;
import org.zalmerel.cli.Option;

class InteractiveRunnerTest {

	@Test
	void testCreateCommand() throws Exception {
		final ByteArrayOutputStream theOut = new ByteArrayOutputStream();
		final List<String> theLog = new ArrayList<>();
		final CliExecutionContext theContext = new CliExecutionContext() {
			// A fresh auto-flushing PrintStream each call, all writing into the same buffer.
			public PrintStream getStandardPrintStream() { return new PrintStream( theOut, true ); }
			public PrintStream getErrorPrintStream() { return System.err; }
			public void log( String aMessage ) { theLog.add( aMessage ); }
			public void reportProgress( String aMessage, float aProgress ) { theLog.add( aMessage + " " + aProgress ); }
			public boolean isCancellationRequested() { return false; }
		};
		// "greeting" comes from the input stream, while "name" and "status" come from each execute
		// call's args.
		final AppHelper.Builder theBuilder = AppHelper.builder().withName( "app" ).withLocale( Locale.GERMAN ).withInputStream( new ByteArrayInputStream( "greeting: Hi".getBytes() ) ).withArgsSyntax( new Condition( Condition.Kind.ANY, new Option<>( null, "name", String.class, "name", null ), new Option<>( null, "status", Integer.class, "status", null ) ) );
		final CliCommand theCommand = InteractiveRunner.createCommand( theBuilder, aHelper -> {
			try ( CliProgress theProgress = aHelper.getCliReporter().createProgress( "Step", 2 ) ) {
				theProgress.complete();
			}
			aHelper.getRuntimeLogger().info( aHelper.getApplicationProperties().get( "greeting" ) + " " + aHelper.getApplicationProperties().get( "name" ) );
			aHelper.getCliReporter().result( "done" );
			aHelper.exit( Integer.parseInt( aHelper.getApplicationProperties().get( "status" ) ) );
		} );
		// Status 0 completes normally.
		theCommand.execute( new String[] { "--name", "Ada", "--status", "0" }, theContext );
		// Status 3 raises the exception; its message embeds the status.
		assertEquals( "Der Befehl endete mit dem Status <3>.", assertThrows( IllegalStateException.class, () -> theCommand.execute( new String[] { "--name", "Bob", "--status", "3" }, theContext ) ).getMessage() );
		final String theTail = "-".repeat( 80 );
		// Each run logs progress 0.0 and 1.0, the INFO message, and a closing line of 80 dashes.
		assertEquals( List.of( "Step 0.0", "Step 1.0", "INFO: Hi Ada", theTail, "Step 0.0", "Step 1.0", "INFO: Hi Bob", theTail ), theLog );
		// Each run writes "app", then the "done" result, to standard output.
		assertEquals( "app\ndone\napp\ndone\n", theOut.toString().replace( System.lineSeparator(), "\n" ) );
	}
}
