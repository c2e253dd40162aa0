package org.zalmerel.cli;

import java.io.PrintStream;

import org.zalmerel.mixin.Abortable;
import org.zalmerel.mixin.Resetable;
import org.zalmerel.runtime.Terminal;

/**
 * Draws a progress bar such as <code>Progress: [=====     ]  42%</code> on one
 * console line, redrawing that line on every update.
 */
public class ConsoleProgressBar implements Abortable, Resetable {

	private static final int DEFAULT_WIDTH = 80;
	private static final String ERASE_LINE = "\u001b[2K";

	private final PrintStream _printStream;
	private final String _prefix;
	private final boolean _isDynamicTerminalWidth;
	private final boolean _isEscapeCodesEnabled;
	private boolean _isStarted;
	private boolean _isFinished;
	private int _percent = -1;

	private ConsoleProgressBar( Builder aBuilder ) {
		_printStream = aBuilder._printStream;
		_prefix = aBuilder._prefix != null && !aBuilder._prefix.isEmpty() ? aBuilder._prefix + " " : "";
		_isDynamicTerminalWidth = aBuilder._isDynamicTerminalWidth;
		_isEscapeCodesEnabled = aBuilder._isEscapeCodesEnabled;
	}

	/**
	 * Creates a builder.
	 *
	 * @return The builder.
	 */
	public static Builder builder() {
		return new Builder();
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Redraws the bar's line with the given percentage unless the bar is
	 * finished.
	 *
	 * @param aPercent The progress in percent (0 to 100).
	 */
	public void update( int aPercent ) {
		if ( _isFinished ) {
			return;
		}
		final int theWidth = _isDynamicTerminalWidth ? Terminal.getTerminalWidth() : DEFAULT_WIDTH;
		// The prefix, "[", "] ", "100%" and a free last column, so the terminal does not wrap.
		final int theBarWidth = Math.max( 10, theWidth - _prefix.length() - 8 );
		final int theDone = aPercent * theBarWidth / 100;
		_printStream.print( "\r" + ( _isEscapeCodesEnabled ? ERASE_LINE : "" ) + _prefix + "[" + "=".repeat( theDone ) + " ".repeat( theBarWidth - theDone ) + "] " + String.format( "%3d%%", aPercent ) );
		_printStream.flush();
		_isStarted = true;
		_percent = aPercent;
	}

	/**
	 * Draws 100% and ends the bar's line.
	 */
	public void complete() {
		if ( !_isFinished ) {
			if ( _percent != 100 ) {
				update( 100 );
			}
			_printStream.println();
			_isFinished = true;
		}
	}

	/**
	 * Ends the bar's line where it stands.
	 */
	@Override
	public void abort() {
		if ( _isStarted && !_isFinished ) {
			_printStream.println();
		}
		_isFinished = true;
	}

	/**
	 * Makes the bar ready for a new line.
	 */
	@Override
	public void reset() {
		_isStarted = false;
		_percent = -1;
		_isFinished = false;
	}

	/**
	 * Queries whether the bar has been drawn since creation or reset.
	 *
	 * @return True when started.
	 */
	public boolean isStarted() {
		return _isStarted;
	}

	/**
	 * Queries whether the bar has been completed or aborted.
	 *
	 * @return True when finished.
	 */
	public boolean isFinished() {
		return _isFinished;
	}

	// /////////////////////////////////////////////////////////////////////////
	// INNER CLASSES:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Builds a {@link ConsoleProgressBar}, by default on {@link System#out},
	 * 80 columns wide and without escape codes.
	 */
	public static class Builder {

		private PrintStream _printStream = System.out;
		private String _prefix;
		private boolean _isDynamicTerminalWidth;
		private boolean _isEscapeCodesEnabled;

		private Builder() {}

		/**
		 * Sets the stream to draw on.
		 *
		 * @param aPrintStream The stream.
		 *
		 * @return This builder.
		 */
		public Builder withPrintStream( PrintStream aPrintStream ) {
			_printStream = aPrintStream;
			return this;
		}

		/**
		 * Sets the text in front of the bar.
		 *
		 * @param aPrefix The prefix.
		 *
		 * @return This builder.
		 */
		public Builder withPrefix( String aPrefix ) {
			_prefix = aPrefix;
			return this;
		}

		/**
		 * Makes the bar follow {@link Terminal#getTerminalWidth()}.
		 *
		 * @return This builder.
		 */
		public Builder withDynamicTerminalWidth() {
			_isDynamicTerminalWidth = true;
			return this;
		}

		/**
		 * Sets whether the line is erased with an ANSI escape code before each
		 * redraw.
		 *
		 * @param isEscapeCodesEnabled True to use escape codes.
		 *
		 * @return This builder.
		 */
		public Builder withEscapeCodesEnabled( boolean isEscapeCodesEnabled ) {
			_isEscapeCodesEnabled = isEscapeCodesEnabled;
			return this;
		}

		/**
		 * Builds the progress bar.
		 *
		 * @return The progress bar.
		 */
		public ConsoleProgressBar build() {
			return new ConsoleProgressBar( this );
		}
	}
}
