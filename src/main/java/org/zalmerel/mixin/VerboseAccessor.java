package org.zalmerel.mixin;

/**
 * Provides access to the verbose property.
 */
public interface VerboseAccessor {

	/**
	 * Determines whether verbose output is enabled.
	 * 
	 * @return True in case verbose output is enabled.
	 */
	boolean isVerbose();
}
