package org.zalmerel.logger;

/**
 * The priorities of log records, from the lowest to the highest.
 */
public enum LogPriority {
	TRACE, DEBUG, INFO, WARN, ERROR
}
