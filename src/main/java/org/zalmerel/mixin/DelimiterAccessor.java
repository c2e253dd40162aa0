package org.zalmerel.mixin;

/**
 * Provides access to the delimiter property.
 */
public interface DelimiterAccessor {

	/**
	 * Retrieves the delimiter.
	 * 
	 * @return The delimiter.
	 */
	char getDelimiter();

	/**
	 * Provides a builder method for the delimiter property.
	 * 
	 * @param <B> The builder type returned for chaining.
	 */
	public interface DelimiterBuilder<B extends DelimiterBuilder<B>> {

		/**
		 * Sets the delimiter.
		 * 
		 * @param aDelimiter The delimiter to be set.
		 * 
		 * @return This builder for chaining.
		 */
		B withDelimiter( char aDelimiter );
	}
}
