package org.zalmerel.data;

/**
 * The well known columns of a log {@link org.zalmerel.tabular.Record}.
 */
public enum Field {

	/**
	 * The name of the logger.
	 */
	LOG_NAME("logName"),

	/**
	 * The {@link org.zalmerel.logger.LogPriority}.
	 */
	LOG_PRIORITY("logPriority"),

	/**
	 * The message text.
	 */
	LOG_MESSAGE("logMessage"),

	/**
	 * The {@link Throwable} logged with the message.
	 */
	LOG_EXCEPTION("logException"),

	/**
	 * The {@link org.zalmerel.logger.LogProgress} of a progress record.
	 */
	LOG_PROGRESS("logProgress"),

	/**
	 * The message of a progress record.
	 */
	LOG_PROGRESS_MESSAGE("logProgressMessage");

	private final String _name;

	private Field( String aName ) {
		_name = aName;
	}

	/**
	 * Returns the column name.
	 *
	 * @return The column name.
	 */
	public String getName() {
		return _name;
	}
}
