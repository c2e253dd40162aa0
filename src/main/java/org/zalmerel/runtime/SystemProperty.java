package org.zalmerel.runtime;

/**
 * The system properties which take precedence over the document options.
 */
public enum SystemProperty {

	DOCUMENT_ARRAY_INDEX("org.zalmerel.document.array.index"),

	DOCUMENT_PRESERVE_EMPTY("org.zalmerel.document.preserve.empty"),

	DOCUMENT_ENVELOPE("org.zalmerel.document.envelope");

	private final String _key;

	private SystemProperty( String aKey ) {
		_key = aKey;
	}

	/**
	 * Returns the system property's key.
	 * 
	 * @return The key.
	 */
	public String getKey() {
		return _key;
	}

	/**
	 * Determines whether the system property is set.
	 * 
	 * @return True if it is set.
	 */
	public boolean hasValue() {
		return getValue() != null;
	}

	/**
	 * Returns the system property's value.
	 * 
	 * @return The value or null if it is not set.
	 */
	public String getValue() {
		return System.getProperty( _key );
	}
}
