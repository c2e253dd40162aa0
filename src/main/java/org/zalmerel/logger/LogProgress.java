package org.zalmerel.logger;

import org.zalmerel.mixin.ProgressAccessor;

/**
 * The progress of an operation as logged in a progress record.
 *
 * @param id The identifier of the progress, may be null.
 * @param progress The progress ranging from 0 to 1.
 */
public record LogProgress( String id, float progress ) implements ProgressAccessor {

	/**
	 * Creates a progress from a percentage.
	 *
	 * @param aId The identifier of the progress, may be null.
	 * @param aPercent The progress in percent (0 to 100).
	 *
	 * @return The progress.
	 */
	public static LogProgress fromPercent( String aId, int aPercent ) {
		return new LogProgress( aId, aPercent / 100f );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public float getProgress() {
		return progress;
	}
}
