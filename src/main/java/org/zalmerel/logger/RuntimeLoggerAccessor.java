package org.zalmerel.logger;

/**
 * Provides access to a {@link RuntimeLogger}.
 */
public interface RuntimeLoggerAccessor {

	/**
	 * Retrieves the runtime logger.
	 *
	 * @return The runtime logger.
	 */
	RuntimeLogger getRuntimeLogger();
}
