package org.zalmerel.logger;

import org.zalmerel.tabular.Record;

/**
 * Logs {@link Record}s whose columns are named by {@link org.zalmerel.data.Field}.
 *
 * @param <T> The type of the record's values.
 */
@FunctionalInterface
public interface Logger<T> {

	/**
	 * Logs a record.
	 *
	 * @param aRecord The record to be logged.
	 */
	void log( Record<? extends T> aRecord );
}
