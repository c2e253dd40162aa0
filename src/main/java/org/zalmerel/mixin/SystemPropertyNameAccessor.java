package org.zalmerel.mixin;

/**
 * Provides access to the name of a system property.
 */
public interface SystemPropertyNameAccessor {

	/**
	 * Retrieves the name of the system property.
	 * 
	 * @return The system property name, or null if there is none.
	 */
	String getSystemPropertyName();
}
