package org.zalmerel.mixin;

/**
 * Provides a {@link #dispose()} operation releasing an instance's resources.
 */
public interface Disposable {

	/**
	 * Disposes the instance: it releases its resources and must not be used afterwards.
	 */
	void dispose();
}
