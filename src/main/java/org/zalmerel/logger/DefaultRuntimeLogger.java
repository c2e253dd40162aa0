package org.zalmerel.logger;

import org.zalmerel.data.Field;
import org.zalmerel.tabular.Record;

/**
 * A {@link RuntimeLogger} passing a {@link Record} per message at or above its
 * threshold to a {@link Logger}. Separators are logged between blocks of
 * records only, never twice in a row.
 */
public class DefaultRuntimeLogger implements RuntimeLogger {

	private static final String SEPARATOR = "-".repeat( 80 );

	private final String _name;
	private final Logger<Object> _logger;
	private final LogPriority _threshold;
	private boolean _hasBlock;

	/**
	 * Creates the logger.
	 *
	 * @param aName The name put into each record, may be null.
	 * @param aLogger The logger receiving the records.
	 * @param aThreshold The lowest priority being logged.
	 */
	public DefaultRuntimeLogger( String aName, Logger<Object> aLogger, LogPriority aThreshold ) {
		_name = aName;
		_logger = aLogger;
		_threshold = aThreshold;
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void info( String aMessage ) {
		log( LogPriority.INFO, aMessage, null );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void warn( String aMessage ) {
		log( LogPriority.WARN, aMessage, null );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void error( String aMessage ) {
		log( LogPriority.ERROR, aMessage, null );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void error( String aMessage, Throwable aException ) {
		log( LogPriority.ERROR, aMessage, aException );
	}

	/**
	 * {@inheritDoc} The record's message reads like "Loading 42%".
	 */
	@Override
	public void logProgress( LogPriority aPriority, String aMessage, LogProgress aProgress ) {
		final Record<Object> theRecord = toRecord( aPriority, aMessage + " " + Math.round( aProgress.getProgress() * 100 ) + "%", null );
		if ( theRecord != null ) {
			theRecord.put( Field.LOG_PROGRESS.getName(), aProgress );
			theRecord.put( Field.LOG_PROGRESS_MESSAGE.getName(), aMessage );
			_logger.log( theRecord );
		}
	}

	/**
	 * Logs a separator line when records were logged since the last one.
	 */
	@Override
	public void printSeparator() {
		if ( _hasBlock ) {
			final Record<Object> theRecord = new Record<>();
			theRecord.put( Field.LOG_MESSAGE.getName(), SEPARATOR );
			_logger.log( theRecord );
			_hasBlock = false;
		}
	}

	/**
	 * Closes the current block with a separator line, if there is a block.
	 */
	@Override
	public void printTail() {
		printSeparator();
	}

	// /////////////////////////////////////////////////////////////////////////
	// HELPER:
	// /////////////////////////////////////////////////////////////////////////

	private void log( LogPriority aPriority, String aMessage, Throwable aException ) {
		final Record<Object> theRecord = toRecord( aPriority, aMessage, aException );
		if ( theRecord != null ) {
			_logger.log( theRecord );
		}
	}

	private Record<Object> toRecord( LogPriority aPriority, String aMessage, Throwable aException ) {
		if ( aPriority.compareTo( _threshold ) < 0 ) {
			return null;
		}
		_hasBlock = true;
		final Record<Object> theRecord = new Record<>();
		theRecord.put( Field.LOG_NAME.getName(), _name );
		theRecord.put( Field.LOG_PRIORITY.getName(), aPriority );
		theRecord.put( Field.LOG_MESSAGE.getName(), aMessage );
		theRecord.put( Field.LOG_EXCEPTION.getName(), aException );
		return theRecord;
	}
}
