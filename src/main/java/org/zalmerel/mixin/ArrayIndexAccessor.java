package org.zalmerel.mixin;

/**
 * Provides access to the array index property.
 */
public interface ArrayIndexAccessor {

	/**
	 * Retrieves the array index.
	 * 
	 * @return The array index.
	 */
	boolean hasArrayIndex();

	/**
	 * Provides a builder method for the array index property.
	 * 
	 * @param <B> The builder type returned for chaining.
	 */
	public interface ArrayIndexBuilder<B extends ArrayIndexBuilder<B>> {

		/**
		 * Sets the array index.
		 * 
		 * @param hasArrayIndex The array index to be set.
		 * 
		 * @return This builder for chaining.
		 */
		B withArrayIndex( boolean hasArrayIndex );
	}
}
