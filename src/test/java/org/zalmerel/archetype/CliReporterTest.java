/*
 * Checks how CliReporter routes messages and progress for each OutputMode. In VERBOSE mode every
 * call is expected to reach the runtime logger and none of the streams. In the other modes info
 * and warnings go to the status stream, results to the standard stream and errors to the error
 * stream. A DefaultRuntimeLogger hands each record to log, which flattens it into a short string
 * in _log. The text method turns each capture buffer into one string with line breaks shown as
 * "|". Progress is checked as console bar drawings, as logger records and through a progress
 * consumer.
 */
package org.zalmerel.archetype;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.zalmerel.cli.ConsoleProgressBar;
import org.zalmerel.data.Field;
import org.zalmerel.logger.DefaultRuntimeLogger;
import org.zalmerel.logger.LogPriority;
import org.zalmerel.logger.LogProgress;
import org.zalmerel.logger.LoggerUtility;
import org.zalmerel.tabular.ColumnMismatchException;
import org.zalmerel.tabular.Record;

class CliReporterTest {

	/**
	 * One entry per logger record: "PRIORITY:message", with "!" when an exception is attached,
	 * "message@fraction" for progress records, and "--" for records that carry no priority.
	 */
	private final List<String> _log = new ArrayList<>();
	/**
	 * Capture buffers for the status, standard and error streams, handed to the reporter in that
	 * order.
	 */
	private final ByteArrayOutputStream _status = new ByteArrayOutputStream(), _standard = new ByteArrayOutputStream(), _error = new ByteArrayOutputStream();

	@Test
	void testRoutingPerMode() {
		// The same buffers serve every mode, so they are cleared first; otherwise one mode's
		// assertions would also see the output of the modes before it.
		for ( OutputMode eMode : OutputMode.values() ) {
			_log.clear();
			_status.reset();
			_standard.reset();
			_error.reset();
			final CliReporter theReporter = toReporter( eMode, null );
			theReporter.info( "i" );
			theReporter.warn( "w" );
			theReporter.verbose( "v" );
			theReporter.result( "r" );
			theReporter.error( "e" );
			theReporter.errorHint( "h" );
			theReporter.error( new IOException( "disk" ), true );
			theReporter.finish();
			if ( eMode == OutputMode.VERBOSE ) {
				// In VERBOSE mode verbose, result and errorHint are all logged at INFO, the
				// exception record carries the exception, and finish adds a record without
				// priority.
				assertEquals( List.of( "INFO:i", "WARN:w", "INFO:v", "INFO:r", "ERROR:e", "INFO:h", "ERROR:IOException: disk!", "--" ), _log );
				assertEquals( "", text( _status ) + text( _standard ) + text( _error ) );
			}
			else {
				assertEquals( List.of(), _log );
				// Only QUIET silences the status stream, and verbose "v" is expected in no stream
				// outside VERBOSE mode.
				assertEquals( eMode == OutputMode.QUIET ? "" : "i|w|", text( _status ) );
				assertEquals( "r|", text( _standard ) );
				// Only the start is fixed, because the exception text is followed by further lines
				// whose content is not pinned down.
				assertTrue( text( _error ).startsWith( "e|h|IOException: disk|java.io.IOException: disk|" ) );
			}
		}
	}

	@Test
	void testProgressBarOnConsole() {
		final CliReporter theReporter = toReporter( OutputMode.NORMAL, ConsoleProgressBar.builder().withPrintStream( new PrintStream( _status ) ).withPrefix( "P:" ).withEscapeCodesEnabled( true ).build() );
		final CliProgress theProgress = theReporter.createProgress( "Work", 4 );
		theProgress.begin();
		for ( int eStep = 0; eStep < 4; eStep++ ) {
			theProgress.advance( 1 );
		}
		theProgress.complete();
		// Each redraw starts with a carriage return and the ANSI erase-line sequence, so splitting
		// on it gives one piece per draw. Piece 1 is begin at 0%, and piece 3 is the second
		// advance at 50%. The bar is 69 cells wide, and 69 × 0.5 = 34.5 is cut to 34 '=' followed
		// by 35 spaces.
		final String[] theDraws = text( _status ).split( "\r\u001b\\[2K" );
		assertEquals( "P: [" + " ".repeat( 69 ) + "]   0%", theDraws[1] );
		assertEquals( "P: [" + "=".repeat( 34 ) + " ".repeat( 35 ) + "]  50%", theDraws[3] );
		assertEquals( "P: [" + "=".repeat( 69 ) + "] 100%|", theDraws[theDraws.length - 1] );
		// A second progress stops at 1 of 2 without completing. The following info line is
		// expected to appear only after a line break that ends the open 50% bar.
		theReporter.createProgress( "Again", 2 ).update( 1 );
		theReporter.info( "x" );
		assertTrue( text( _status ).endsWith( "  50%|x|" ) );
		assertEquals( "", text( _standard ) + text( _error ) );
		// Here the status stream is _standard itself. With "Q" and false, the begin drawing is
		// expected to start with a bare carriage return rather than the erase sequence.
		final CliReporter thePlain = new CliReporter( toReporterLogger(), new PrintStream( _standard ), new PrintStream( _standard ), new PrintStream( _error ), OutputMode.NORMAL, "Q", false );
		thePlain.createProgress( "Plain", 1 ).begin();
		assertTrue( text( _standard ).startsWith( "\rQ [  " ) );
	}

	@Test
	void testVerboseStepsAndConsumer() {
		final CliReporter theVerbose = toReporter( OutputMode.VERBOSE, null );
		theVerbose.info( "before" );
		final CliProgress theProgress = theVerbose.createProgress( "Work", 4 );
		for ( int eStep = 1; eStep <= 4; eStep++ ) {
			theProgress.update( eStep );
		}
		theProgress.complete();
		// Four updates of 4 give the fractions 0.25 to 1.0, preceded by a 0.0 record. The progress
		// records are framed by priority-less records shown as "--".
		assertEquals( List.of( "INFO:before", "--", "Work@0.0", "Work@0.25", "Work@0.5", "Work@0.75", "Work@1.0", "--" ), _log );
		_log.clear();
		// In NORMAL mode the consumer, not the logger, receives progress; it records id, message
		// and fraction.
		final CliReporter theReporter = toReporter( OutputMode.NORMAL, null ).withProgressConsumer( ( aMessage, aProgress ) -> _log.add( aProgress.id() + " " + aMessage + "@" + aProgress.getProgress() ) );
		final CliProgress theJob = theReporter.createProgress( LogPriority.INFO, "id", "Job", 4, 1 );
		theJob.update( 2 );
		theJob.complete();
		toReporter( OutputMode.QUIET, null ).createProgress( "Quiet", 2 ).complete();
		// update(2) of 4 gives 0.5. The QUIET reporter above has no consumer and adds nothing
		// here.
		assertEquals( List.of( "id Job@0.0", "id Job@0.5", "id Job@1.0" ), _log );
		assertEquals( "", text( _status ) + text( _standard ) + text( _error ) );
	}

	private CliReporter toReporter( OutputMode aMode, ConsoleProgressBar aBar ) {
		final PrintStream theStatus = new PrintStream( _status ), theStandard = new PrintStream( _standard ), theError = new PrintStream( _error );
		// A null bar selects the constructor without a ConsoleProgressBar.
		return aBar != null ? new CliReporter( toReporterLogger(), theStatus, theStandard, theError, aMode, aBar ) : new CliReporter( toReporterLogger(), theStatus, theStandard, theError, aMode );
	}

	private DefaultRuntimeLogger toReporterLogger() {
		return new DefaultRuntimeLogger( "test", this::log, LogPriority.TRACE );
	}

	private void log( Record<?> aRecord ) {
		try {
			// Progress records are recognised first; any other record without a priority becomes
			// "--".
			final LogProgress theProgress = LoggerUtility.toLogProgress( aRecord );
			final Object thePriority = aRecord.get( Field.LOG_PRIORITY.getName() );
			_log.add( theProgress != null ? aRecord.get( Field.LOG_PROGRESS_MESSAGE.getName() ) + "@" + theProgress.getProgress() : thePriority == null ? "--" : thePriority + ":" + aRecord.get( Field.LOG_MESSAGE.getName() ) + ( aRecord.get( Field.LOG_EXCEPTION.getName() ) != null ? "!" : "" ) );
		}
		catch ( ColumnMismatchException e ) {
			fail( e );
		}
	}

	private static String text( ByteArrayOutputStream aStream ) {
		// Line separators differ by platform, so replacing them with "|" keeps the expected
		// strings fixed.
		return aStream.toString().replace( System.lineSeparator(), "|" );
	}
}
