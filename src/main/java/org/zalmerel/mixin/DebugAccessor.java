package org.zalmerel.mixin;

/**
 * Provides access to the debug property.
 */
public interface DebugAccessor {

	/**
	 * Determines whether debug output is enabled.
	 * 
	 * @return True in case debug output is enabled.
	 */
	boolean isDebug();
}
