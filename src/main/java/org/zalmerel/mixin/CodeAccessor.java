package org.zalmerel.mixin;

/**
 * Provides access to a code.
 *
 * @param <T> The type of the code.
 */
public interface CodeAccessor<T> {

	/**
	 * Retrieves the code.
	 * 
	 * @return The code.
	 */
	T getCode();
}
