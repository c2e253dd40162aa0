/*
 * Checks that DefaultRuntimeLogger passes records below its threshold priority to nobody and
 * passes the rest to its consumer as Record instances. A progress entry yields a combined message,
 * the bare message and a progress column, and LoggerUtility.toLogProgress reads that column back.
 * Separator and tail output both go through the same consumer.
 */
package org.zalmerel.logger;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.zalmerel.data.Field;
import org.zalmerel.tabular.ColumnMismatchException;
import org.zalmerel.tabular.Record;

class DefaultRuntimeLoggerTest {

	@Test
	void testThresholdSeparatorsAndProgressColumn() throws ColumnMismatchException {
		final List<Record<?>> theRecords = new ArrayList<>();
		// Records are collected in a list, and anything below WARN is dropped.
		final RuntimeLogger theLogger = new DefaultRuntimeLogger( "app", theRecords::add, LogPriority.WARN );
		theLogger.info( "dropped" );
		theLogger.logProgress( LogPriority.INFO, "Dropped", LogProgress.fromPercent( null, 10 ) );
		theLogger.printTail();
		// Nothing above the threshold has been logged yet, so printTail adds no record either.
		assertEquals( List.of(), theRecords );
		final RuntimeException theCause = new RuntimeException();
		theLogger.error( "Failed", theCause );
		theLogger.logProgress( LogPriority.ERROR, "Load", LogProgress.fromPercent( "id", 50 ) );
		theLogger.printSeparator();
		theLogger.printTail();
		// The error, the progress entry, and one record from the separator and tail calls
		// together.
		assertEquals( 3, theRecords.size() );
		assertEquals( LogPriority.ERROR, theRecords.get( 0 ).get( Field.LOG_PRIORITY.getName() ) );
		assertEquals( theCause, theRecords.get( 0 ).get( Field.LOG_EXCEPTION.getName() ) );
		// A record without progress data gives null rather than an error.
		assertNull( LoggerUtility.toLogProgress( theRecords.get( 0 ) ) );
		// The percentage is appended to the message, while the next column keeps the bare message.
		assertEquals( "Load 50%", theRecords.get( 1 ).get( Field.LOG_MESSAGE.getName() ) );
		assertEquals( "Load", theRecords.get( 1 ).get( Field.LOG_PROGRESS_MESSAGE.getName() ) );
		// Fifty percent is stored as the fraction 0.5.
		assertEquals( new LogProgress( "id", 0.5f ), LoggerUtility.toLogProgress( theRecords.get( 1 ) ) );
		// The separator or tail record carries no priority.
		assertNull( theRecords.get( 2 ).get( Field.LOG_PRIORITY.getName() ) );
		final Record<Object> theMismatch = new Record<>();
		theMismatch.put( Field.LOG_PROGRESS.getName(), "50%" );
		// The progress column holds text instead of a progress value, which is reported as a
		// column mismatch.
		assertThrows( ColumnMismatchException.class, () -> LoggerUtility.toLogProgress( theMismatch ) );
	}
}
