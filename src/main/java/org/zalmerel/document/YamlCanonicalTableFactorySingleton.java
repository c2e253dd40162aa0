package org.zalmerel.document;

/**
 * The {@link YamlCanonicalTableFactorySingleton} implements a
 * {@link CanonicalTableFactory} for marshaling a {@link CanonicalTable}.
 */
public class YamlCanonicalTableFactorySingleton extends YamlCanonicalTableFactory {

	// /////////////////////////////////////////////////////////////////////////
	// CONSTANTS:
	// /////////////////////////////////////////////////////////////////////////

	private static final YamlCanonicalTableFactorySingleton INSTANCE = new YamlCanonicalTableFactorySingleton();

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Instantiates a new factory singleton.
	 */
	protected YamlCanonicalTableFactorySingleton() {}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Provides the singleton instance.
	 * 
	 * @return A singleton instance of type {@link YamlCanonicalTableFactory}
	 *         handling YAML canonical tables.
	 */
	public static YamlCanonicalTableFactory getInstance() {
		// Always returns the same instance, created once when the class is initialized. The
		// protected constructor still allows subclasses, but this method never returns one.
		return INSTANCE;
	}
}
