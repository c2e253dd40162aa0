/*
 * Turns log records into plain callbacks. A record with progress metadata goes to the progress
 * consumer with its progress message. Any other record becomes one text line of priority, message
 * and exception for the log consumer. Both consumers are fixed at construction and must not be
 * null.
 */
package org.zalmerel.archetype;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.zalmerel.data.Field;
import org.zalmerel.logger.IllegalRecordRuntimeException;
import org.zalmerel.logger.LogPriority;
import org.zalmerel.logger.LogProgress;
import org.zalmerel.logger.Logger;
import org.zalmerel.logger.LoggerUtility;
import org.zalmerel.tabular.ColumnMismatchException;

final class CliContextLogger implements Logger<Object> {

	private final Consumer<String> _logConsumer;
	private final BiConsumer<String, LogProgress> _progressConsumer;

	CliContextLogger( Consumer<String> aLogConsumer, BiConsumer<String, LogProgress> aProgressConsumer ) {
		_logConsumer = Objects.requireNonNull( aLogConsumer, "aLogConsumer" );
		_progressConsumer = Objects.requireNonNull( aProgressConsumer, "aProgressConsumer" );
	}

	@Override
	public void log( org.zalmerel.tabular.Record<? extends Object> aRecord ) {
		LogProgress theProgress;
		try {
			theProgress = LoggerUtility.toLogProgress( aRecord );
		}
		catch ( ColumnMismatchException e ) {
			// A column mismatch in the progress metadata is rethrown with the offending record
			// attached.
			throw new IllegalRecordRuntimeException( "The logger record contains incompatible progress metadata.", aRecord, e );
		}
		// Returning here keeps a progress record from also being emitted as a log line.
		if ( theProgress != null ) {
			_progressConsumer.accept( Objects.toString( aRecord.get( Field.LOG_PROGRESS_MESSAGE.getName() ), "" ), theProgress );
			return;
		}

		// The cast means a priority value of any other type fails with a ClassCastException.
		final LogPriority thePriority = (LogPriority) aRecord.get( Field.LOG_PRIORITY.getName() );
		final Object theMessage = aRecord.get( Field.LOG_MESSAGE.getName() );
		final Object theException = aRecord.get( Field.LOG_EXCEPTION.getName() );
		final StringBuilder theBuilder = new StringBuilder();
		// Absent parts are skipped, so a record with only the message "done" yields "done", and a
		// missing message yields an empty line.
		if ( thePriority != null ) {
			theBuilder.append( thePriority ).append( ": " );
		}
		theBuilder.append( Objects.toString( theMessage, "" ) );
		if ( theException != null ) {
			theBuilder.append( " - " ).append( theException );
		}
		_logConsumer.accept( theBuilder.toString() );
	}
}
