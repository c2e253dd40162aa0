package org.zalmerel.factory;

import org.zalmerel.exception.MarshalException;

/**
 * Creates the marshaled (external) representation of an instance of a type.
 *
 * @param <T> The type of the unmarshaled instance.
 * @param <MARSHALED> The type of the marshaled representation.
 */
public interface MarshalTypeFactory<T, MARSHALED> {

	/**
	 * Marshals the given instance.
	 * 
	 * @param aUnmarshaled The instance to be marshaled.
	 * 
	 * @return The marshaled representation.
	 * 
	 * @throws MarshalException Thrown when marshaling fails.
	 */
	MARSHALED toMarshaled( T aUnmarshaled ) throws MarshalException;

	/**
	 * A {@link MarshalTypeFactory} also providing a source (such as a stream)
	 * of the marshaled data.
	 *
	 * @param <T> The type of the unmarshaled instance.
	 * @param <MARSHALED> The type of the marshaled representation.
	 * @param <SRC> The type of the source holding the marshaled data.
	 */
	interface MarshalTypeFactoryComposite<T, MARSHALED, SRC> extends MarshalTypeFactory<T, MARSHALED> {

		/**
		 * Marshals the given instance into a source.
		 * 
		 * @param aUnmarshaled The instance to be marshaled.
		 * 
		 * @return The source of the marshaled data.
		 * 
		 * @throws MarshalException Thrown when marshaling fails.
		 */
		SRC fromUnmarshaled( T aUnmarshaled ) throws MarshalException;

		/**
		 * A {@link MarshalTypeFactoryComposite} taking options; the
		 * option-less forms pass null options.
		 *
		 * @param <T> The type of the unmarshaled instance.
		 * @param <MARSHALED> The type of the marshaled representation.
		 * @param <SRC> The type of the source holding the marshaled data.
		 * @param <OPTIONS> The type of the options.
		 */
		interface ConfigurableMarshalTypeFactoryComposite<T, MARSHALED, SRC, OPTIONS> extends MarshalTypeFactoryComposite<T, MARSHALED, SRC> {

			/**
			 * Marshals the given instance with the given options.
			 * 
			 * @param aUnmarshaled The instance to be marshaled.
			 * @param aOptions The options (may be null).
			 * 
			 * @return The marshaled representation.
			 * 
			 * @throws MarshalException Thrown when marshaling fails.
			 */
			MARSHALED toMarshaled( T aUnmarshaled, OPTIONS aOptions ) throws MarshalException;

			/**
			 * Marshals the given instance into a source with the given options.
			 * 
			 * @param aUnmarshaled The instance to be marshaled.
			 * @param aOptions The options (may be null).
			 * 
			 * @return The source of the marshaled data.
			 * 
			 * @throws MarshalException Thrown when marshaling fails.
			 */
			SRC fromUnmarshaled( T aUnmarshaled, OPTIONS aOptions ) throws MarshalException;

			/**
			 * {@inheritDoc}
			 */
			@Override
			default MARSHALED toMarshaled( T aUnmarshaled ) throws MarshalException {
				return toMarshaled( aUnmarshaled, null );
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			default SRC fromUnmarshaled( T aUnmarshaled ) throws MarshalException {
				return fromUnmarshaled( aUnmarshaled, null );
			}
		}
	}
}
