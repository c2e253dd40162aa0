package org.zalmerel.exception;

import java.util.Locale;

/**
 * Provides the locale for messages.
 */
public final class MessageLocale {

	private MessageLocale() {}

	/**
	 * Returns the locale for messages, the default display locale.
	 * 
	 * @return The locale for messages.
	 */
	public static Locale toLocale() {
		return Locale.getDefault( Locale.Category.DISPLAY );
	}
}
