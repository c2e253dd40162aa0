package org.zalmerel.runtime;

import java.util.Locale;

/**
 * Names environment variables.
 */
public final class EnvironmentVariable {

	private EnvironmentVariable() {}

	/**
	 * Converts a key such as a system property key to an environment variable
	 * name: letters upper case, any other character than a letter or digit an
	 * underscore ("a.b-c" becomes "A_B_C").
	 * 
	 * @param aKey The key to convert.
	 * 
	 * @return The environment variable name.
	 */
	public static String toEnvironmentVariableName( String aKey ) {
		return aKey.replaceAll( "[^A-Za-z0-9]", "_" ).toUpperCase( Locale.ROOT );
	}
}
