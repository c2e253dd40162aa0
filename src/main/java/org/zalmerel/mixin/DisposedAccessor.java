package org.zalmerel.mixin;

/**
 * Provides access to the disposed state of an instance.
 */
public interface DisposedAccessor {

	/**
	 * Determines whether the instance has been disposed.
	 * 
	 * @return True in case the instance has been disposed.
	 */
	boolean isDisposed();
}
