package org.zalmerel.mixin;

/**
 * Provides an {@link #abort()} operation.
 */
public interface Abortable {

	/**
	 * Aborts the operation in progress.
	 */
	void abort();
}
