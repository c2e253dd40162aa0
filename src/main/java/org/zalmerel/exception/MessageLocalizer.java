package org.zalmerel.exception;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up message texts in properties resource bundles.
 */
public final class MessageLocalizer {

	private static final ResourceBundle.Control PROPERTIES = ResourceBundle.Control.getControl( ResourceBundle.Control.FORMAT_PROPERTIES );

	private MessageLocalizer() {}

	/**
	 * Returns the text for the key from the properties bundle loaded by the
	 * anchor's class loader.
	 * 
	 * @param aAnchor The class whose class loader loads the bundle.
	 * @param aBundleName The bundle's base name.
	 * @param aKey The key of the text.
	 * @param aDefault The text returned on any miss.
	 * @param aLocale The locale, null for the {@link MessageLocale}.
	 * 
	 * @return The bundle's text or the default.
	 */
	public static String toLocalizedMessage( Class<?> aAnchor, String aBundleName, String aKey, String aDefault, Locale aLocale ) {
		if ( aAnchor == null || aBundleName == null || aKey == null ) {
			return aDefault;
		}
		try {
			return ResourceBundle.getBundle( aBundleName, aLocale != null ? aLocale : MessageLocale.toLocale(), aAnchor.getClassLoader(), PROPERTIES ).getString( aKey );
		}
		catch ( MissingResourceException e ) {
			return aDefault;
		}
	}
}
