package org.zalmerel.mixin;

/**
 * Provides a {@link #clear()} operation.
 */
public interface Clearable {

	/**
	 * Clears the instance's content.
	 */
	void clear();
}
