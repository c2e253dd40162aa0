package org.zalmerel.mixin;

/**
 * Provides access to the name of an environment variable.
 */
public interface EnvironmentVariableNameAccessor {

	/**
	 * Retrieves the name of the environment variable.
	 * 
	 * @return The environment variable name, or null if there is none.
	 */
	String getEnvironmentVariableName();
}
