package org.zalmerel.exception;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * An exception carrying an error code and a message pattern filled with the
 * pattern arguments.
 */
public interface Trap {

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the code identifying this trap.
	 * 
	 * @return The error code or null if there is none.
	 */
	String getErrorCode();

	/**
	 * Returns the message with its pattern filled.
	 * 
	 * @return The message.
	 */
	String getMessage();

	/**
	 * Returns the arguments filling the message pattern.
	 * 
	 * @return The pattern arguments, null by default.
	 */
	default Object[] getPatternArguments() {
		return null;
	}

	/**
	 * Returns the text for the error code from the resource bundle named after
	 * this trap's class, else {@link #getMessage()}.
	 * 
	 * @param aLocale The locale of the text.
	 * 
	 * @return The localized message.
	 */
	default String getLocalizedMessage( Locale aLocale ) {
		final String theText = MessageLocalizer.toLocalizedMessage( getClass(), getClass().getName(), getErrorCode(), null, aLocale );
		return theText != null ? asMessage( theText, getPatternArguments() ) : getMessage();
	}

	/**
	 * Fills the pattern with the arguments using a {@link MessageFormat} of the
	 * {@link MessageLocale}.
	 * 
	 * @param aPattern The message pattern.
	 * @param aArguments The arguments.
	 * 
	 * @return The pattern as is without arguments, else the filled pattern.
	 */
	static String asMessage( String aPattern, Object... aArguments ) {
		if ( aPattern == null || aArguments == null || aArguments.length == 0 ) {
			return aPattern;
		}
		return new MessageFormat( aPattern, MessageLocale.toLocale() ).format( aArguments );
	}
}
