package org.zalmerel.factory;

import org.zalmerel.exception.UnmarshalException;

/**
 * Creates an instance of a type from its marshaled (external) representation.
 *
 * @param <T> The type of the unmarshaled instance.
 * @param <MARSHALED> The type of the marshaled representation.
 */
public interface UnmarshalTypeFactory<T, MARSHALED> {

	/**
	 * Unmarshals the given representation.
	 * 
	 * @param aMarshaled The marshaled representation.
	 * 
	 * @return The unmarshaled instance.
	 * 
	 * @throws UnmarshalException Thrown when unmarshaling fails.
	 */
	T toUnmarshaled( MARSHALED aMarshaled ) throws UnmarshalException;

	/**
	 * An {@link UnmarshalTypeFactory} also reading from a source (such as a
	 * stream).
	 *
	 * @param <T> The type of the unmarshaled instance.
	 * @param <MARSHALED> The type of the marshaled representation.
	 * @param <SRC> The type of the source holding the marshaled data.
	 */
	interface UnmarshalTypeFactoryComposite<T, MARSHALED, SRC> extends UnmarshalTypeFactory<T, MARSHALED> {

		/**
		 * Unmarshals the data read from the given source.
		 * 
		 * @param aMarshaled The source of the marshaled data.
		 * 
		 * @return The unmarshaled instance.
		 * 
		 * @throws UnmarshalException Thrown when unmarshaling fails.
		 */
		T fromMarshaled( SRC aMarshaled ) throws UnmarshalException;

		/**
		 * An {@link UnmarshalTypeFactoryComposite} taking options; the
		 * option-less forms pass null options.
		 *
		 * @param <T> The type of the unmarshaled instance.
		 * @param <MARSHALED> The type of the marshaled representation.
		 * @param <SRC> The type of the source holding the marshaled data.
		 * @param <OPTIONS> The type of the options.
		 */
		interface ConfigurableUnmarshalTypeFactoryComposite<T, MARSHALED, SRC, OPTIONS> extends UnmarshalTypeFactoryComposite<T, MARSHALED, SRC> {

			/**
			 * Unmarshals the given representation with the given options.
			 * 
			 * @param aMarshaled The marshaled representation.
			 * @param aOptions The options (may be null).
			 * 
			 * @return The unmarshaled instance.
			 * 
			 * @throws UnmarshalException Thrown when unmarshaling fails.
			 */
			T toUnmarshaled( MARSHALED aMarshaled, OPTIONS aOptions ) throws UnmarshalException;

			/**
			 * Unmarshals the data read from the given source with the given
			 * options.
			 * 
			 * @param aMarshaled The source of the marshaled data.
			 * @param aOptions The options (may be null).
			 * 
			 * @return The unmarshaled instance.
			 * 
			 * @throws UnmarshalException Thrown when unmarshaling fails.
			 */
			T fromMarshaled( SRC aMarshaled, OPTIONS aOptions ) throws UnmarshalException;

			/**
			 * {@inheritDoc}
			 */
			@Override
			default T toUnmarshaled( MARSHALED aMarshaled ) throws UnmarshalException {
				return toUnmarshaled( aMarshaled, null );
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			default T fromMarshaled( SRC aMarshaled ) throws UnmarshalException {
				return fromMarshaled( aMarshaled, null );
			}
		}
	}
}
