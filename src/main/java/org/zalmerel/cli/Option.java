package org.zalmerel.cli;

/**
 * An {@link Operand} given as "-x VALUE" or "--xx VALUE".
 *
 * @param <T> The type of the value.
 */
public class Option<T> extends Operand<T> {

	private final Character _shortOption;
	private final String _longOption;

	/**
	 * Constructs an option.
	 * 
	 * @param aShortOption The short option (without prefix) or null.
	 * @param aLongOption The long option (without prefix) or null.
	 * @param aType The type of the value.
	 * @param aAlias The alias of the option.
	 * @param aDescription The description for the help text.
	 */
	public Option( Character aShortOption, String aLongOption, Class<T> aType, String aAlias, String aDescription ) {
		super( aType, aAlias, aDescription );
		_shortOption = aShortOption;
		_longOption = aLongOption;
	}

	/**
	 * @return The short option (without prefix) or null.
	 */
	public Character getShortOption() {
		return _shortOption;
	}

	/**
	 * @return The long option (without prefix) or null.
	 */
	public String getLongOption() {
		return _longOption;
	}
}
