package org.zalmerel.logger;

import org.zalmerel.exception.AbstractRuntimeException;
import org.zalmerel.tabular.Record;

/**
 * Thrown when a {@link Record} cannot be processed.
 */
public class IllegalRecordRuntimeException extends AbstractRuntimeException {

	private static final long serialVersionUID = 1L;

	private final transient Record<?> _record;

	/**
	 * Creates the exception.
	 *
	 * @param aMessage The message.
	 * @param aRecord The offending record.
	 * @param aCause The cause.
	 */
	public IllegalRecordRuntimeException( String aMessage, Record<?> aRecord, Throwable aCause ) {
		super( aMessage, aCause );
		_record = aRecord;
	}

	/**
	 * Returns the offending record.
	 *
	 * @return The record.
	 */
	public Record<?> getRecord() {
		return _record;
	}
}
