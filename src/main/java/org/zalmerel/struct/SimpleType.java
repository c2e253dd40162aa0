package org.zalmerel.struct;

/**
 * Converts text to simple types.
 */
public final class SimpleType {

	private SimpleType() {}

	/**
	 * Converts the text to the given type: {@link String}, {@link Boolean}
	 * ("true" or "false"), {@link Integer}, {@link Long}, {@link Float},
	 * {@link Double}, {@link Character} (one character) or char[].
	 * 
	 * @param <T> The type to convert to.
	 * @param aValue The text (surrounding blanks are ignored except for text
	 *        types).
	 * @param aType The type to convert to.
	 * @param aDefault The result for null text.
	 * 
	 * @return The converted value.
	 * 
	 * @throws IllegalArgumentException Thrown when the text does not fit the
	 *         type or the type is not supported.
	 */
	public static <T> T toSimpleType( String aValue, Class<T> aType, T aDefault ) {
		if ( aValue == null ) {
			return aDefault;
		}
		final String theValue = aValue.strip();
		final Object theResult;
		if ( aType == String.class ) {
			theResult = aValue;
		}
		else if ( aType == char[].class ) {
			theResult = aValue.toCharArray();
		}
		else if ( aType == Character.class && aValue.length() == 1 ) {
			theResult = aValue.charAt( 0 );
		}
		else if ( aType == Boolean.class && ( theValue.equalsIgnoreCase( "true" ) || theValue.equalsIgnoreCase( "false" ) ) ) {
			theResult = Boolean.valueOf( theValue );
		}
		else if ( aType == Integer.class ) {
			theResult = Integer.valueOf( theValue );
		}
		else if ( aType == Long.class ) {
			theResult = Long.valueOf( theValue );
		}
		else if ( aType == Float.class ) {
			theResult = Float.valueOf( theValue );
		}
		else if ( aType == Double.class ) {
			theResult = Double.valueOf( theValue );
		}
		else {
			throw new IllegalArgumentException( "Cannot convert <" + aValue + "> to type <" + aType.getName() + ">!" );
		}
		return aType.cast( theResult );
	}
}
