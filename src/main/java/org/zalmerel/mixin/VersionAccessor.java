package org.zalmerel.mixin;

/**
 * Provides access to the version property.
 *
 * @param <V> The type of the version.
 */
public interface VersionAccessor<V> {

	/**
	 * Retrieves the version.
	 * 
	 * @return The version.
	 */
	V getVersion();

	/**
	 * Provides a builder method for the version property.
	 * 
	 * @param <V> The type of the version.
	 * @param <B> The builder type returned for chaining.
	 */
	public interface VersionBuilder<V, B extends VersionBuilder<V, B>> {

		/**
		 * Sets the version.
		 * 
		 * @param aVersion The version to be set.
		 * 
		 * @return This builder for chaining.
		 */
		B withVersion( V aVersion );
	}
}
