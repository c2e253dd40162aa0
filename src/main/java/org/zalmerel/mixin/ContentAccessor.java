package org.zalmerel.mixin;

/**
 * Provides access to the content property.
 *
 * @param <T> The type of the content.
 */
public interface ContentAccessor<T> {

	/**
	 * Retrieves the content.
	 * 
	 * @return The content.
	 */
	T getContent();

	/**
	 * Provides a builder method for the content property.
	 * 
	 * @param <T> The type of the content.
	 * @param <B> The builder type returned for chaining.
	 */
	public interface ContentBuilder<T, B extends ContentBuilder<T, B>> {

		/**
		 * Sets the content.
		 * 
		 * @param aContent The content to be set.
		 * 
		 * @return This builder for chaining.
		 */
		B withContent( T aContent );
	}
}
