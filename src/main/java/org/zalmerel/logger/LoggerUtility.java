package org.zalmerel.logger;

import org.zalmerel.data.Field;
import org.zalmerel.tabular.ColumnMismatchException;
import org.zalmerel.tabular.Record;

/**
 * Helpers for log {@link Record}s.
 */
public final class LoggerUtility {

	private LoggerUtility() {}

	/**
	 * Reads the {@link Field#LOG_PROGRESS} column of a record.
	 *
	 * @param aRecord The record.
	 *
	 * @return The progress or null when the record carries none.
	 *
	 * @throws ColumnMismatchException When the column holds no {@link LogProgress}.
	 */
	public static LogProgress toLogProgress( Record<?> aRecord ) throws ColumnMismatchException {
		final Object theValue = aRecord.get( Field.LOG_PROGRESS.getName() );
		if ( theValue == null || theValue instanceof LogProgress ) {
			return (LogProgress) theValue;
		}
		throw new ColumnMismatchException( "The column <" + Field.LOG_PROGRESS.getName() + "> holds a <" + theValue.getClass().getName() + "> instead of a <" + LogProgress.class.getName() + ">." );
	}
}
