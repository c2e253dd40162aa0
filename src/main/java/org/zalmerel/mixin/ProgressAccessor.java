package org.zalmerel.mixin;

/**
 * Provides access to a progress.
 */
public interface ProgressAccessor {

	/**
	 * Retrieves the progress.
	 * 
	 * @return The progress ranging from 0 to 1.
	 */
	float getProgress();
}
