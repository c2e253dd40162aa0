package org.zalmerel.mixin;

/**
 * Provides access to the comment property.
 */
public interface CommentAccessor {

	/**
	 * Retrieves the comment.
	 * 
	 * @return The comment.
	 */
	String getComment();

	/**
	 * Provides a builder method for the comment property.
	 * 
	 * @param <B> The builder type returned for chaining.
	 */
	public interface CommentBuilder<B extends CommentBuilder<B>> {

		/**
		 * Sets the comment.
		 * 
		 * @param aComment The comment to be set.
		 * 
		 * @return This builder for chaining.
		 */
		B withComment( String aComment );
	}
}
