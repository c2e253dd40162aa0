package org.zalmerel.cli;

/**
 * A positional value of the command line, identified by its alias.
 *
 * @param <T> The type of the value.
 */
public class Operand<T> implements Term {

	// /////////////////////////////////////////////////////////////////////////
	// VARIABLES:
	// /////////////////////////////////////////////////////////////////////////

	private final Class<T> _type;
	private final String _alias;
	private final String _description;
	private T _value;

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Constructs an operand.
	 * 
	 * @param aType The type of the value.
	 * @param aAlias The alias (name) of the operand.
	 * @param aDescription The description for the help text.
	 */
	public Operand( Class<T> aType, String aAlias, String aDescription ) {
		_type = aType;
		_alias = aAlias;
		_description = aDescription;
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * @return The alias of the operand.
	 */
	public String getAlias() {
		return _alias;
	}

	/**
	 * @return The description of the operand.
	 */
	public String getDescription() {
		return _description;
	}

	/**
	 * @return The type of the value.
	 */
	public Class<T> getType() {
		return _type;
	}

	/**
	 * @return The value parsed last, or null.
	 */
	public T getValue() {
		return _value;
	}

	/**
	 * @return True when a value has been parsed.
	 */
	public boolean hasValue() {
		return _value != null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reset() {
		_value = null;
	}

	void setValue( T aValue ) {
		_value = aValue;
	}
}
