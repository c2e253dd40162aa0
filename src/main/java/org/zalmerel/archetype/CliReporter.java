package org.zalmerel.archetype;

import java.io.PrintStream;
import java.util.Objects;
import java.util.function.BiConsumer;

import org.zalmerel.cli.ConsoleProgressBar;
import org.zalmerel.logger.LogPriority;
import org.zalmerel.logger.LogProgress;
import org.zalmerel.logger.RuntimeLogger;
import org.zalmerel.mixin.VerboseAccessor;
import org.zalmerel.runtime.Terminal;

/**
 * Reporter for the reused command-line interface. The reporter keeps the
 * responsibility for all terminal writes and progress rendering in one place.
 */
public class CliReporter implements AutoCloseable, VerboseAccessor {

	private final RuntimeLogger _logger;
	private final PrintStream _statusOut;
	private final PrintStream _standardOut;
	private final PrintStream _errorOut;
	private final OutputMode _outputMode;
	/**
	 * The only mutable and nullable field. When set, it takes over all progress output except in
	 * quiet mode.
	 */
	private BiConsumer<String, LogProgress> _progressConsumer;
	private final ConsoleProgressBar _consoleProgressBar;

	/**
	 * Creates the reporter with one destination for statuses, progress,
	 * warnings and results and a separate destination for errors.
	 *
	 * @param aLogger Logger for the reporter.
	 * @param aStandardOut Stream used for statuses, progress, warnings and
	 *        results.
	 * @param aErrorOut Stream used for errors.
	 * @param aOutputMode Output mode for the reporter.
	 */
	public CliReporter( RuntimeLogger aLogger, PrintStream aStandardOut, PrintStream aErrorOut, OutputMode aOutputMode ) {
		// Statuses, progress and results share a single stream here.
		this( aLogger, aStandardOut, aStandardOut, aErrorOut, aOutputMode );
	}

	/**
	 * Creates a reporter with separate streams for statuses and progress, for
	 * results, and for errors.
	 *
	 * @param aLogger Logger for the reporter.
	 * @param aStatusOut Stream for statuses, warnings and progress.
	 * @param aStandardOut Stream for real output such as results.
	 * @param aErrorOut Stream for errors.
	 * @param aOutputMode Output mode for the reporter.
	 */
	public CliReporter( RuntimeLogger aLogger, PrintStream aStatusOut, PrintStream aStandardOut, PrintStream aErrorOut, OutputMode aOutputMode ) {
		// The default bar draws on the status stream with the prefix "Progress:" and follows the
		// terminal width.
		this( aLogger, aStatusOut, aStandardOut, aErrorOut, aOutputMode, ConsoleProgressBar.builder().withPrintStream( aStatusOut ).withPrefix( "Progress:" ).withDynamicTerminalWidth().build() );
	}

	/**
	 * Creates the reporter with a configurable progress prefix and ANSI escape
	 * support.
	 *
	 * @param aLogger Logger for the reporter.
	 * @param aStatusOut Stream for statuses, warnings and non-verbose progress.
	 * @param aStandardOut Stream for real output such as results.
	 * @param aErrorOut Stream for errors.
	 * @param aOutputMode Output mode for the reporter.
	 * @param aProgressPrefix Prefix rendered in front of the progress bar.
	 * @param isEscapeCodesEnabled Whether ANSI escape codes may be used.
	 */
	CliReporter( RuntimeLogger aLogger, PrintStream aStatusOut, PrintStream aStandardOut, PrintStream aErrorOut, OutputMode aOutputMode, String aProgressPrefix, boolean isEscapeCodesEnabled ) {
		// Same as the constructor above, but the prefix and the escape-code support come from the
		// caller.
		this( aLogger, aStatusOut, aStandardOut, aErrorOut, aOutputMode, ConsoleProgressBar.builder().withPrintStream( aStatusOut ).withPrefix( aProgressPrefix ).withDynamicTerminalWidth().withEscapeCodesEnabled( isEscapeCodesEnabled ).build() );
	}

	/**
	 * Creates the reporter with a custom progress bar.
	 *
	 * @param aLogger Logger for the reporter.
	 * @param aStandardOut Stream for progress, statuses, and result output.
	 * @param aErrorOut Stream for errors.
	 * @param aOutputMode Output mode for the reporter.
	 * @param aConsoleProgressBar Progress bar to be used for non-verbose
	 *        progress rendering.
	 */
	CliReporter( RuntimeLogger aLogger, PrintStream aStandardOut, PrintStream aErrorOut, OutputMode aOutputMode, ConsoleProgressBar aConsoleProgressBar ) {
		this( aLogger, aStandardOut, aStandardOut, aErrorOut, aOutputMode, aConsoleProgressBar );
	}

	/**
	 * Creates the reporter with separate status, standard, and error streams
	 * and a custom progress bar.
	 *
	 * @param aLogger Logger for the reporter.
	 * @param aStatusOut Stream for progress, warnings and statuses.
	 * @param aStandardOut Stream for real output such as results.
	 * @param aErrorOut Stream for errors.
	 * @param aOutputMode Output mode for the reporter.
	 * @param aConsoleProgressBar Progress bar to be used for non-verbose
	 *        progress rendering.
	 */
	CliReporter( RuntimeLogger aLogger, PrintStream aStatusOut, PrintStream aStandardOut, PrintStream aErrorOut, OutputMode aOutputMode, ConsoleProgressBar aConsoleProgressBar ) {
		// Every collaborator is mandatory; only the progress consumer may stay null.
		_logger = Objects.requireNonNull( aLogger, "The logger must not be null." );
		_statusOut = Objects.requireNonNull( aStatusOut, "The status output stream must not be null." );
		_standardOut = Objects.requireNonNull( aStandardOut, "The standard output stream must not be null." );
		_errorOut = Objects.requireNonNull( aErrorOut, "The error output stream must not be null." );
		_outputMode = Objects.requireNonNull( aOutputMode, "The output mode must not be null." );
		_consoleProgressBar = Objects.requireNonNull( aConsoleProgressBar, "The console progress bar must not be null." );
	}

	/**
	 * Configures a custom progress consumer instead of using the configured
	 * progress output.
	 * 
	 * @param aProgressConsumer The progress consumer to be used.
	 * 
	 * @return This reporter for further configuration.
	 */
	public CliReporter withProgressConsumer( BiConsumer<String, LogProgress> aProgressConsumer ) {
		// Passing null restores the default routing: the logger in verbose mode, the console bar
		// otherwise.
		_progressConsumer = aProgressConsumer;
		return this;
	}

	/**
	 * Queries whether verbose output (ie. structured log output) is enabled.
	 *
	 * @return True if verbose output is enabled.
	 */
	@Override
	public boolean isVerbose() {
		return _outputMode == OutputMode.VERBOSE;
	}

	/**
	 * Queries whether quiet mode is enabled, in which statuses, warnings,
	 * progress, and verbose logging are suppressed while results and errors
	 * remain visible.
	 *
	 * @return True if quiet mode is enabled.
	 */
	public boolean isQuiet() {
		return _outputMode == OutputMode.QUIET;
	}

	/**
	 * Writes a status message. This output belongs to the status stream and is
	 * suppressed in quiet mode.
	 *
	 * @param aMessage Message to be written.
	 */
	public void info( String aMessage ) {
		// Verbose mode goes to the logger and quiet mode drops the message. Otherwise it goes to
		// the status stream after any open bar is ended.
		if ( isVerbose() ) {
			_logger.info( aMessage );
		}
		else if ( !isQuiet() ) {
			prepareDirectOutput();
			_statusOut.println( aMessage );
		}
	}

	/**
	 * Writes a diagnostic status message. Unlike {@link #info(String)} this is
	 * intended for optional diagnostics and therefore only visible in verbose
	 * mode.
	 *
	 * @param aMessage Message to be written.
	 */
	public void verbose( String aMessage ) {
		// Dropped in both standard and quiet mode.
		if ( isVerbose() ) {
			_logger.info( aMessage );
		}
	}

	/**
	 * Writes a debug status message the same way as {@link #info(String)}.
	 *
	 * @param aMessage Message to be written.
	 */
	public void debug( String aMessage ) {
		// Unlike verbose(String), this is visible in standard mode and dropped only in quiet mode.
		info( aMessage );
	}

	/**
	 * Writes a warning. This output belongs to the status stream and is
	 * suppressed in quiet mode.
	 *
	 * @param aMessage Warning to be written.
	 */
	public void warn( String aMessage ) {
		if ( isVerbose() ) {
			_logger.warn( aMessage );
		}
		else if ( !isQuiet() ) {
			prepareDirectOutput();
			_statusOut.println( aMessage );
		}
	}

	/**
	 * Writes a final logical result for the user. This is the only direct
	 * output intended for standard output.
	 *
	 * @param aMessage Result to be written.
	 */
	public void result( String aMessage ) {
		// Results are never suppressed, not even in quiet mode.
		if ( isVerbose() ) {
			_logger.info( aMessage );
		}
		else {
			prepareDirectOutput();
			_standardOut.println( aMessage );
		}
	}

	/**
	 * Writes an error message to the error stream.
	 *
	 * @param aError Error to be written.
	 */
	public void error( String aError ) {
		error( aError, null, false );
	}

	/**
	 * Writes an exception message and optionally the stack trace to the error
	 * stream or logger.
	 *
	 * @param aException The exception to be reported.
	 * @param isDebug When true, the stack trace is included when available.
	 */
	public void error( Throwable aException, boolean isDebug ) {
		Objects.requireNonNull( aException, "The exception must not be null." );
		final String theMessage = aException.getMessage();
		// Example: "IOException: disk full", or just "IOException" when the message is null or
		// empty.
		error( aException.getClass().getSimpleName() + ( theMessage != null && !theMessage.isEmpty() ? ": " + theMessage : "" ), aException, isDebug );
	}

	/**
	 * Writes an error message to the error stream or logger and optionally adds
	 * the stack trace when debug mode is enabled.
	 *
	 * @param aMessage The error message to be reported.
	 * @param aException The exception to be reported in debug mode when
	 *        available. May be null in case of a pure error message.
	 * @param isDebug When true, the stack trace is included when available.
	 */
	public void error( String aMessage, Throwable aException, boolean isDebug ) {
		Objects.requireNonNull( aMessage, "The error message must not be null." );
		if ( isVerbose() ) {
			// The stack trace is added only when debug is on and an exception is present.
			if ( isDebug && aException != null ) {
				_logger.error( aMessage, aException );
			}
			else {
				_logger.error( aMessage );
			}
		}
		else {
			// The open bar and log block are ended first, so the error does not land on the
			// progress line.
			prepareDirectOutput();
			_errorOut.println( aMessage );
			if ( isDebug && aException != null ) {
				aException.printStackTrace( _errorOut );
			}
		}
	}

	/**
	 * Writes a hint or status for the user on error output and visible in both
	 * standard and quiet mode.
	 *
	 * @param aMessage The text to be printed to standard error or written to
	 *        the logger.
	 */
	public void errorHint( String aMessage ) {
		Objects.requireNonNull( aMessage, "The error hint must not be null." );
		// In verbose mode the hint is logged at info level, not as an error.
		if ( isVerbose() ) {
			_logger.info( aMessage );
		}
		else {
			prepareDirectOutput();
			_errorOut.println( aMessage );
		}
	}

	/**
	 * Prints a visual log separator line. This call is ignored when the
	 * reporter runs in standard or quiet mode. The separator therefore behaves
	 * like other verbose-only diagnostic or progress presentation output.
	 */
	public void printSeparator() {
		// In standard and quiet mode nothing is printed, matching the other verbose-only output.
		if ( isVerbose() ) {
			_logger.printSeparator();
		}
	}

	/**
	 * Prints the logger tail.
	 */
	public void printTail() {
		// Runs in every mode, unlike printSeparator().
		_logger.printTail();
	}

	/**
	 * Finishes standard output when writing to a console: flushes the standard
	 * stream and prints a line break to the error stream.
	 */
	public void finishStandardOutput() {
		finishStandardOutput( Terminal.isConsoleOutput() );
	}

	/**
	 * Reports a generic progress in percent for a specific log priority and
	 * message.
	 *
	 * @param aPriority Log priority of the progress message.
	 * @param aId The identifier of the progress, may be null.
	 * @param aMessage The progress message.
	 * @param aPercent The progress in percent which may range from <code>0</code>
	 *        to <code>100</code> (inclusively).
	 */
	void progress( LogPriority aPriority, String aId, String aMessage, int aPercent ) {
		Objects.requireNonNull( aPriority, "The log priority must not be null." );
		Objects.requireNonNull( aMessage, "The progress message must not be null." );
		// Checked before the quiet check, so an out-of-range percentage throws even in quiet mode.
		if ( aPercent < 0 || aPercent > 100 ) {
			throw new IllegalArgumentException( "The progress percentage must be between zero and one hundred." );
		}
		if ( isQuiet() ) {
			return;
		}
		// A configured consumer takes precedence over both the verbose logger and the console bar.
		if ( _progressConsumer != null ) {
			_progressConsumer.accept( aMessage, LogProgress.fromPercent( aId, aPercent ) );
		}
		else if ( isVerbose() ) {
			_logger.logProgress( aPriority, aMessage, LogProgress.fromPercent( aId, aPercent ) );
		}
		else {
			// A bar finished by an earlier progress is reset, so this update starts a fresh bar.
			if ( _consoleProgressBar.isFinished() ) {
				_consoleProgressBar.reset();
			}
			// Before the bar is first drawn, the logger tail is printed to close the current log
			// block.
			if ( !_consoleProgressBar.isStarted() ) {
				_logger.printTail();
			}
			_consoleProgressBar.update( aPercent );
		}
	}

	/**
	 * Creates a progress meter for a command-line operation.
	 *
	 * @param aMessage The progress message to be used.
	 * @param aTotalSteps The total number of steps. When set to
	 *        {@link CliProgress#UNKNOWN_TOTAL_STEPS} no progress is rendered.
	 *
	 * @return The progress meter to be used.
	 */
	public CliProgress createProgress( String aMessage, long aTotalSteps ) {
		// Defaults to INFO priority, no identifier and a verbose step of 1 percent.
		return createProgress( LogPriority.INFO, null, aMessage, aTotalSteps );
	}

	/**
	 * Creates a progress meter for a command-line operation.
	 *
	 * @param aPriority Log priority of the progress messages.
	 * @param aId The identifier of the progress, may be null.
	 * @param aMessage The progress message to be used.
	 * @param aTotalSteps The total number of steps. When unknown no progress
	 *        is rendered.
	 *
	 * @return The progress meter to be used.
	 */
	public CliProgress createProgress( LogPriority aPriority, String aId, String aMessage, long aTotalSteps ) {
		return createProgress( aPriority, aId, aMessage, aTotalSteps, 1 );
	}

	/**
	 * Creates a progress meter for a command-line operation.
	 *
	 * @param aPriority Log priority of the progress messages.
	 * @param aId The identifier of the progress, may be null.
	 * @param aMessage The progress message to be used.
	 * @param aTotalSteps The total number of steps. When unknown no progress
	 *        is rendered.
	 * @param aVerbosePercentageStep Minimum percentage delta between two
	 *        structured log lines in verbose mode. The final 100 percent state
	 *        is always reported.
	 *
	 * @return The progress meter to be used.
	 */
	public CliProgress createProgress( LogPriority aPriority, String aId, String aMessage, long aTotalSteps, int aVerbosePercentageStep ) {
		return new CliProgress( this, aPriority, aId, aMessage, aTotalSteps, aVerbosePercentageStep );
	}

	/**
	 * Completes the active progress meter.
	 */
	void completeProgress() {
		// The console bar is left untouched whenever a consumer, quiet mode or verbose mode
		// handles the progress.
		if ( _progressConsumer != null ) {
			return;
		}
		if ( isQuiet() || isVerbose() ) {
			return;
		}
		_consoleProgressBar.complete();
	}

	/**
	 * Aborts the active progress meter without replacing the progress line with
	 * a regular command output.
	 */
	void abortProgress() {
		// Does nothing when no bar has been drawn. Because of that, direct output and finish() can
		// call it at any time.
		if ( _consoleProgressBar.isStarted() ) {
			_consoleProgressBar.abort();
		}
	}

	/**
	 * Resets the progress meter so that it can be reused.
	 */
	void resetProgress() {
		_consoleProgressBar.reset();
	}

	/**
	 * Finishes active reporter output. Terminates an active progress line and
	 * closes the current logger output block.
	 */
	public void finish() {
		// The bar is ended before the tail is printed, so the tail starts on a clean line.
		abortProgress();
		_logger.printTail();
	}

	/**
	 * Closes the reporter and all visible console-based rendering state.
	 */
	@Override
	public void close() {
		finish();
	}

	// /////////////////////////////////////////////////////////////////////////
	// PRIVATE:
	// /////////////////////////////////////////////////////////////////////////

	private void prepareDirectOutput() {
		// Called before every direct write, so the text never continues a partially drawn progress
		// line.
		abortProgress();
		_logger.printTail();
	}

	void finishStandardOutput( boolean isConsoleOutput ) {
		// Outside a console nothing happens. The line break goes to the error stream, so the
		// results on standard output stay unchanged.
		if ( isConsoleOutput ) {
			_standardOut.flush();
			_errorOut.print( Terminal.getLineBreak() );
			_errorOut.flush();
		}
	}
}
