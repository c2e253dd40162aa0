package org.zalmerel.mixin;

/**
 * Provides access to the class anchoring the message bundles.
 */
public interface MessageBundleAnchorAccessor {

	/**
	 * Retrieves the class whose class loader and package locate the message bundles.
	 * 
	 * @return The message bundle anchor.
	 */
	Class<?> getMessageBundleAnchor();
}
