package org.zalmerel.runtime;

import org.zalmerel.mixin.EnvironmentVariableNameAccessor;
import org.zalmerel.mixin.SystemPropertyNameAccessor;

/**
 * A named, typed option of {@link Options} with either a default value or a
 * system property and an environment variable supplying its value.
 *
 * @param <T> The type of the option's value.
 */
public class Option<T> implements SystemPropertyNameAccessor, EnvironmentVariableNameAccessor {

	private final String _name;
	private final Class<T> _type;
	private final String _description;
	private final T _defaultValue;
	private final String _systemPropertyName;
	private final String _environmentVariableName;

	/**
	 * Creates an option without a default value.
	 * 
	 * @param aName The option's name.
	 * @param aType The option's type.
	 * @param aDescription The option's description.
	 */
	public Option( String aName, Class<T> aType, String aDescription ) {
		this( aName, aType, aDescription, null, null, null );
	}

	/**
	 * Creates an option with a default value.
	 * 
	 * @param aName The option's name.
	 * @param aType The option's type.
	 * @param aDescription The option's description.
	 * @param aDefaultValue The value when none is set.
	 */
	public Option( String aName, Class<T> aType, String aDescription, T aDefaultValue ) {
		this( aName, aType, aDescription, aDefaultValue, null, null );
	}

	/**
	 * Creates an option backed by a system property and an environment
	 * variable.
	 * 
	 * @param aName The option's name.
	 * @param aType The option's type.
	 * @param aDescription The option's description.
	 * @param aSystemPropertyName The system property's key.
	 * @param aEnvironmentVariableName The environment variable's name.
	 */
	public Option( String aName, Class<T> aType, String aDescription, String aSystemPropertyName, String aEnvironmentVariableName ) {
		this( aName, aType, aDescription, null, aSystemPropertyName, aEnvironmentVariableName );
	}

	private Option( String aName, Class<T> aType, String aDescription, T aDefaultValue, String aSystemPropertyName, String aEnvironmentVariableName ) {
		_name = aName;
		_type = aType;
		_description = aDescription;
		_defaultValue = aDefaultValue;
		_systemPropertyName = aSystemPropertyName;
		_environmentVariableName = aEnvironmentVariableName;
	}

	/**
	 * Returns the option's name.
	 * 
	 * @return The name.
	 */
	public String getName() {
		return _name;
	}

	/**
	 * Returns the option's type.
	 * 
	 * @return The type.
	 */
	public Class<T> getType() {
		return _type;
	}

	/**
	 * Returns the option's description.
	 * 
	 * @return The description.
	 */
	public String getDescription() {
		return _description;
	}

	/**
	 * Returns the option's default value.
	 * 
	 * @return The default value or null.
	 */
	public T getDefaultValue() {
		return _defaultValue;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSystemPropertyName() {
		return _systemPropertyName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getEnvironmentVariableName() {
		return _environmentVariableName;
	}
}
