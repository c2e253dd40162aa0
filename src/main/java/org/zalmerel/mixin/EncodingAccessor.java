package org.zalmerel.mixin;

/**
 * Provides access to the encoding property.
 *
 * @param <E> The type of the encoding.
 */
public interface EncodingAccessor<E> {

	/**
	 * Retrieves the encoding.
	 * 
	 * @return The encoding.
	 */
	E getEncoding();

	/**
	 * Provides a builder method for the encoding property.
	 * 
	 * @param <E> The type of the encoding.
	 * @param <B> The builder type returned for chaining.
	 */
	public interface EncodingBuilder<E, B extends EncodingBuilder<E, B>> {

		/**
		 * Sets the encoding.
		 * 
		 * @param aEncoding The encoding to be set.
		 * 
		 * @return This builder for chaining.
		 */
		B withEncoding( E aEncoding );
	}
}
