package org.zalmerel.archetype;

import java.util.Objects;

import org.zalmerel.logger.LogPriority;
import org.zalmerel.mixin.Abortable;
import org.zalmerel.mixin.ProgressAccessor;
import org.zalmerel.mixin.Resetable;

/**
 * Reports progress for expensive command-line operations.
 * <p>
 * The progress is only rendered when the total number of steps is known. When
 * it is unknown, updates are ignored.
 */
public final class CliProgress implements AutoCloseable, ProgressAccessor, Abortable, Resetable {

	/**
	 * The constant used for operations where the total number of steps is not
	 * known yet.
	 */
	public static final long UNKNOWN_TOTAL_STEPS = -1;

	private final CliReporter _reporter;
	private final LogPriority _priority;
	private final String _id;
	private final String _message;
	private final int _verbosePercentageStep;

	/**
	 * Can change through update(long, long). UNKNOWN_TOTAL_STEPS (-1) turns all rendering off.
	 */
	private long _totalSteps;
	private long _step;
	/**
	 * -1 means nothing has been reported yet, so the first report, even at 0 percent, always goes
	 * out.
	 */
	private int _lastPercentage = -1;
	/**
	 * Threshold percentage at which verbose mode writes its next log line.
	 */
	private int _nextVerbosePercentage;
	private State _state = State.READY;

	CliProgress( CliReporter aReporter, LogPriority aPriority, String aId, String aMessage, long aTotalSteps, int aVerbosePercentageStep ) {
		_reporter = Objects.requireNonNull( aReporter, "The command-line reporter must not be null." );
		_priority = Objects.requireNonNull( aPriority, "The log priority must not be null." );
		// A null identifier is allowed; only a blank one is rejected.
		if ( aId != null && aId.isBlank() ) {
			throw new IllegalArgumentException( "The progress identifier must not be blank." );
		}
		_id = aId;
		_message = Objects.requireNonNull( aMessage, "The progress message must not be null." );
		// Accepts -1 (unknown) or any value of zero or more. A zero total shows 0 percent until
		// complete().
		if ( aTotalSteps < UNKNOWN_TOTAL_STEPS ) {
			throw new IllegalArgumentException( "The total number of steps must not be less than <" + UNKNOWN_TOTAL_STEPS + ">." );
		}
		if ( aVerbosePercentageStep < 1 || aVerbosePercentageStep > 100 ) {
			throw new IllegalArgumentException( "The verbose percentage step must be between <1> and <100>." );
		}
		_totalSteps = aTotalSteps;
		_verbosePercentageStep = aVerbosePercentageStep;
		_nextVerbosePercentage = aVerbosePercentageStep;
	}

	/**
	 * Starts the rendering of the progress when the total number of steps is
	 * known.
	 */
	public void begin() {
		// Starts only a known progress that has not started yet. Repeated calls and finished
		// progresses are ignored until reset().
		if ( !isKnown() || _state != State.READY ) {
			return;
		}
		// Resets the reporter's bar before the first report, so a bar left finished by an earlier
		// progress does not swallow the 0 percent.
		_reporter.resetProgress();
		_reporter.printSeparator();
		_state = State.ACTIVE;
		report( 0 );
	}

	/**
	 * Updates the progress when the total number of steps is known. Nothing is
	 * rendered when the total number of steps is not known.
	 *
	 * @param aStep The number of processing steps reached so far.
	 */
	public void update( long aStep ) {
		// Validated before the known check, so a negative step throws even when the total is
		// unknown.
		if ( aStep < 0 ) {
			throw new IllegalArgumentException( "The progress step must not be negative." );
		}
		if ( !isKnown() ) {
			return;
		}
		update( aStep, _totalSteps );
	}

	/**
	 * Recalibrates the progress when the total number of known work steps
	 * changes while the operation is running.
	 *
	 * @param aStep The number of processing steps reached so far.
	 * @param aTotalSteps The total number of processing steps known so
	 *        far.
	 */
	public void update( long aStep, long aTotalSteps ) {
		if ( aStep < 0 ) {
			throw new IllegalArgumentException( "The progress step must not be negative." );
		}
		if ( aTotalSteps < 0 ) {
			throw new IllegalArgumentException( "The total number of steps must not be negative." );
		}
		// After complete() or abort(), updates are ignored, including a new total.
		if ( isFinished() ) {
			return;
		}
		// The previous percentage is taken with the old total before it is replaced; this is what
		// lets a drop be detected.
		final boolean hasPreviousEstimate = isKnown();
		final int thePreviousPercentage = hasPreviousEstimate ? toPercentage() : 0;
		final boolean isRecalibrated = _totalSteps != aTotalSteps;
		_totalSteps = aTotalSteps;
		// A known total set here can start a progress that was created with an unknown total.
		if ( _state == State.READY ) {
			begin();
		}
		// Steps beyond the total are clamped, so the percentage never exceeds 100.
		_step = Math.min( _totalSteps, aStep );
		final int thePercentage = toPercentage();
		final boolean isRegressed = hasPreviousEstimate && thePercentage < thePreviousPercentage;
		if ( _reporter.isVerbose() ) {
			// After a total change or a drop, the actual value is reported off the grid and the
			// threshold is realigned. With step 10, a fall from 47 to 31 reports 31 and sets the
			// next threshold to 40.
			if ( isRecalibrated || isRegressed ) {
				if ( thePercentage != _lastPercentage ) {
					report( thePercentage );
				}
				_nextVerbosePercentage = toNextVerbosePercentage( thePercentage );
			}
			else if ( thePercentage >= _nextVerbosePercentage || thePercentage == 100 ) {
				// Rounds down to the step grid. With step 10, 57 percent is logged as 50, while
				// 100 is always logged as it is.
				final int theReportedPercentage = thePercentage == 100 ? 100 : thePercentage / _verbosePercentageStep * _verbosePercentageStep;
				// Keeps a grid value that was already reported from being logged twice.
				if ( theReportedPercentage > _lastPercentage ) {
					report( theReportedPercentage );
				}
				_nextVerbosePercentage = toNextVerbosePercentage( theReportedPercentage );
			}
		}
		else if ( thePercentage != _lastPercentage ) {
			report( thePercentage );
		}
	}

	/**
	 * Advances the progress when the total number of steps is known.
	 *
	 * @param aSteps The number of work steps being completed.
	 */
	public void advance( long aSteps ) {
		if ( aSteps < 0 ) {
			throw new IllegalArgumentException( "The progress increment must not be negative." );
		}
		if ( !isKnown() || isFinished() ) {
			return;
		}
		// Compares against the remaining steps instead of adding first, so a huge increment cannot
		// overflow _step + aSteps.
		final long theRemainingSteps = _totalSteps - _step;
		update( aSteps >= theRemainingSteps ? _totalSteps : _step + aSteps );
	}

	/**
	 * Finishes the progress so that {@link #reset()} can be used to start the
	 * progress meter from the beginning.
	 */
	public void complete() {
		if ( isFinished() ) {
			return;
		}
		// With an unknown total the progress is only marked completed, and nothing is rendered.
		if ( isKnown() ) {
			if ( _state == State.READY ) {
				begin();
			}
			_step = _totalSteps;
			// Skips the 100 percent report when an update already reached it.
			if ( _lastPercentage < 100 ) {
				report( 100 );
			}
			_reporter.completeProgress();
			_reporter.printSeparator();
		}
		_state = State.COMPLETED;
	}

	/**
	 * Queries whether the total number of steps is known for the progress.
	 *
	 * @return True when the total number of steps is known.
	 */
	public boolean isKnown() {
		return _totalSteps != UNKNOWN_TOTAL_STEPS;
	}

	/**
	 * Checks whether the progress has been started.
	 *
	 * @return True if the progress has been started.
	 */
	public boolean isStarted() {
		return _state == State.ACTIVE;
	}

	/**
	 * Checks whether the progress is completed.
	 *
	 * @return True when the progress is completed.
	 */
	public boolean isCompleted() {
		return _state == State.COMPLETED;
	}

	/**
	 * Checks whether the progress has been aborted.
	 *
	 * @return True when the progress has been aborted.
	 */
	public boolean isAborted() {
		return _state == State.ABORTED;
	}

	/**
	 * Checks whether the progress has been completed or aborted.
	 *
	 * @return True when the progress has been completed or aborted.
	 */
	public boolean isFinished() {
		return _state == State.COMPLETED || _state == State.ABORTED;
	}

	/**
	 * Gets the current step value of the progress.
	 *
	 * @return the step
	 */
	public long getStep() {
		return _step;
	}

	/**
	 * Gets the current total number of steps of the progress, which is
	 * {@link #UNKNOWN_TOTAL_STEPS} while the operation has not revealed its
	 * size.
	 *
	 * @return the totalSteps
	 */
	public long getTotalSteps() {
		return _totalSteps;
	}

	/**
	 * Returns <code>0.0F</code> when unknown, and <code>1.0F</code> when
	 * completed.
	 *
	 * @return The progress value as of {@link #getStep()} and
	 *         {@link #getTotalSteps()}.
	 */
	@Override
	public float getProgress() {
		if ( isCompleted() ) {
			return 1;
		}
		// A zero total yields 0 until completed, which avoids a division by zero.
		if ( isKnown() && _totalSteps != 0 ) {
			return Math.min( 1f, (float) _step / _totalSteps );
		}
		return 0;
	}

	/**
	 * Aborts the progress without replacing the current progress line with a
	 * regular command result.
	 */
	@Override
	public void abort() {
		if ( isFinished() ) {
			return;
		}
		// Only an active progress has a visible bar to end; a READY one is simply marked aborted.
		if ( _state == State.ACTIVE ) {
			_reporter.abortProgress();
			_reporter.printSeparator();
		}
		_state = State.ABORTED;
	}

	/**
	 * Resets a progress bar, for example in order to update the same
	 * {@link CliProgress} instance multiple times.
	 */
	@Override
	public void reset() {
		// Works from any state. The total is kept, so begin() or an update starts the same
		// progress again.
		if ( _state == State.ACTIVE ) {
			_reporter.resetProgress();
			_reporter.printSeparator();
		}
		_step = 0;
		_lastPercentage = -1;
		_nextVerbosePercentage = _verbosePercentageStep;
		_state = State.READY;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void close() {
		// Lets try-with-resources end an unfinished progress as aborted, leaving no open bar line.
		if ( !isFinished() ) {
			abort();
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// HELPER:
	// /////////////////////////////////////////////////////////////////////////

	private int toPercentage() {
		// Floors the value: 2 of 3 steps gives 66, not 67. A zero total gives 0.
		return _totalSteps == 0 ? 0 : (int) Math.min( 100, Math.floor( (double) _step * 100 / _totalSteps ) );
	}

	private int toNextVerbosePercentage( int aPercentage ) {
		// Returns the next grid multiple strictly above the input. With step 10, 57 gives 60 and
		// 60 gives 70.
		return ( aPercentage / _verbosePercentageStep ) * _verbosePercentageStep + _verbosePercentageStep;
	}

	private void report( int aPercentage ) {
		_reporter.progress( _priority, _id, _message, aPercentage );
		// Records the value even when the reporter drops it, for example in quiet mode.
		_lastPercentage = aPercentage;
	}

	private enum State {
		READY, ACTIVE, COMPLETED, ABORTED
	}
}
