package org.zalmerel.mixin;

/**
 * Provides access to the delimiters property.
 */
public interface DelimitersAccessor {

	/**
	 * Retrieves the delimiters.
	 * 
	 * @return The delimiters.
	 */
	char[] getDelimiters();

	/**
	 * Provides a builder method for the delimiters property.
	 * 
	 * @param <B> The builder type returned for chaining.
	 */
	public interface DelimitersBuilder<B extends DelimitersBuilder<B>> {

		/**
		 * Sets the delimiters.
		 * 
		 * @param aDelimiters The delimiters to be set.
		 * 
		 * @return This builder for chaining.
		 */
		B withDelimiters( char... aDelimiters );
	}
}
