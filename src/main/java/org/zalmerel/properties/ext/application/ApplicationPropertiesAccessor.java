package org.zalmerel.properties.ext.application;

/**
 * Provides access to the {@link ApplicationProperties}.
 */
public interface ApplicationPropertiesAccessor {

	/**
	 * Returns the application's properties.
	 *
	 * @return The {@link ApplicationProperties}.
	 */
	ApplicationProperties getApplicationProperties();
}
