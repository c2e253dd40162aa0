package org.zalmerel.mixin;

/**
 * Provides a {@link #reset()} operation.
 */
public interface Resetable {

	/**
	 * Resets the instance to its initial state.
	 */
	void reset();
}
