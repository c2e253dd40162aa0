package org.zalmerel.mixin;

/**
 * Provides access to the envelope property.
 */
public interface EnvelopeAccessor {

	/**
	 * Retrieves the envelope.
	 * 
	 * @return The envelope.
	 */
	boolean hasEnvelope();

	/**
	 * Provides a builder method for the envelope property.
	 * 
	 * @param <B> The builder type returned for chaining.
	 */
	public interface EnvelopeBuilder<B extends EnvelopeBuilder<B>> {

		/**
		 * Sets the envelope.
		 * 
		 * @param hasEnvelope The envelope to be set.
		 * 
		 * @return This builder for chaining.
		 */
		B withEnvelope( boolean hasEnvelope );
	}
}
