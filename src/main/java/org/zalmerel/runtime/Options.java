package org.zalmerel.runtime;

import java.util.HashMap;
import java.util.Map;

import org.zalmerel.struct.SimpleType;

/**
 * The values a {@link Builder} set for the declared {@link Option}s, keyed by
 * option name. An option without such a value resolves to its system property,
 * else its environment variable, else its default.
 */
public abstract class Options extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	// /////////////////////////////////////////////////////////////////////////
	// VARIABLES:
	// /////////////////////////////////////////////////////////////////////////

	private final String _namespace;

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Takes the builder's values of the declared options.
	 * 
	 * @param aBuilder The builder holding the values.
	 * @param aNamespace The namespace of the options.
	 * @param aOptions The declared options.
	 */
	protected Options( Builder<?> aBuilder, String aNamespace, Option<?>... aOptions ) {
		_namespace = aNamespace;
		for ( Option<?> eOption : aOptions ) {
			if ( aBuilder._properties.containsKey( eOption.getName() ) ) {
				put( eOption.getName(), aBuilder._properties.get( eOption.getName() ) );
			}
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the namespace of the options.
	 * 
	 * @return The namespace.
	 */
	public String getNamespace() {
		return _namespace;
	}

	/**
	 * Returns the resolved value of the option, see {@link #resolve(Option)}.
	 * 
	 * @param <T> The type of the value.
	 * @param aOption The option.
	 * 
	 * @return The value or null.
	 */
	public <T> T get( Option<T> aOption ) {
		return resolve( aOption ).value();
	}

	/**
	 * Returns the resolved value of the option or the given default when it
	 * resolves to null.
	 * 
	 * @param <T> The type of the value.
	 * @param aOption The option.
	 * @param aDefault The value when the option resolves to null.
	 * 
	 * @return The value or the given default.
	 */
	public <T> T getOr( Option<T> aOption, T aDefault ) {
		final T theValue = get( aOption );
		return theValue != null ? theValue : aDefault;
	}

	/**
	 * Resolves the option: the value set with the builder (as {@link #get(Object)}
	 * answers it), else its system property, else its environment variable,
	 * else its default.
	 * 
	 * @param <T> The type of the value.
	 * @param aOption The option.
	 * 
	 * @return The value and its source.
	 */
	public <T> OptionResolution<T> resolve( Option<T> aOption ) {
		final Object theValue = get( aOption.getName() );
		if ( theValue != null ) {
			return new OptionResolution<>( aOption.getType().isInstance( theValue ) ? aOption.getType().cast( theValue ) : SimpleType.toSimpleType( theValue.toString(), aOption.getType(), null ), OptionValueSource.BUILDER );
		}
		final String theProperty = aOption.getSystemPropertyName() != null ? System.getProperty( aOption.getSystemPropertyName() ) : null;
		if ( theProperty != null ) {
			return new OptionResolution<>( SimpleType.toSimpleType( theProperty, aOption.getType(), null ), OptionValueSource.SYSTEM_PROPERTY );
		}
		final String theVariable = aOption.getEnvironmentVariableName() != null ? System.getenv( aOption.getEnvironmentVariableName() ) : null;
		if ( theVariable != null ) {
			return new OptionResolution<>( SimpleType.toSimpleType( theVariable, aOption.getType(), null ), OptionValueSource.ENVIRONMENT_VARIABLE );
		}
		return new OptionResolution<>( aOption.getDefaultValue(), OptionValueSource.DEFAULT );
	}

	/**
	 * Joins two option arrays.
	 * 
	 * @param aOptions The first options.
	 * @param aMoreOptions The options appended.
	 * 
	 * @return The joined options.
	 */
	protected static Option<?>[] toConcatenated( Option<?>[] aOptions, Option<?>[] aMoreOptions ) {
		final Option<?>[] theOptions = new Option<?>[aOptions.length + aMoreOptions.length];
		System.arraycopy( aOptions, 0, theOptions, 0, aOptions.length );
		System.arraycopy( aMoreOptions, 0, theOptions, aOptions.length, aMoreOptions.length );
		return theOptions;
	}

	// /////////////////////////////////////////////////////////////////////////
	// INNER CLASSES:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Collects the option values for {@link Options}.
	 *
	 * @param <B> The builder's own type.
	 */
	public abstract static class Builder<B extends Builder<B>> {

		private final Map<String, Object> _properties = new HashMap<>();

		/**
		 * Sets the value of an option.
		 * 
		 * @param <T> The type of the value.
		 * @param aOption The option.
		 * @param aValue The value.
		 * 
		 * @return This builder.
		 */
		public <T> B withProperty( Option<T> aOption, T aValue ) {
			_properties.put( aOption.getName(), aValue );
			return self();
		}

		/**
		 * Returns this builder as its own type.
		 * 
		 * @return This builder.
		 */
		@SuppressWarnings("unchecked")
		protected B self() {
			return (B) this;
		}

		/**
		 * Builds the options from the values set.
		 * 
		 * @return The options.
		 */
		public abstract Options build();
	}
}
