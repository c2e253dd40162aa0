package org.zalmerel.exception;

/**
 * Provides various accessor interfaces for a (primitive) property typed
 * exception. The  (primitive) property typed exception to be equipped
 * with its accessors (name is "exception") 
 *
 * @param <EXC> the class type of the exception
 */
public interface ExceptionAccessor<EXC extends Throwable> {

	// /////////////////////////////////////////////////////////////////////////
	// PROPERTY EXCEPTION:
	// /////////////////////////////////////////////////////////////////////////
	

	/**
	 * Retrieves the exception from the exception property.
	 * 
	 * @return The exception stored by the exception property.
	 */
	EXC getException();
	
	/**
	 * Determines whether the exception is (not) null (not) declared.
	 * 
	 * @return True if the exception is not null, false if it is null.
	 */
	default boolean hasException() {
		// True exactly when the stored exception is non-null. No other check is made.
		return getException() != null;
	}

	/**
	 * Provides a mutator for a (primitive) property typed exception.
	 * 
	 * @param <EXC> The type of the exception to be stored.
	 * 
	 */
	public interface ExceptionMutator<EXC extends Throwable> {

		// /////////////////////////////////////////////////////////////////////////
		// PROPERTY EXCEPTION:
		// /////////////////////////////////////////////////////////////////////////
	
		/**
		 * Sets the exception for the exception property.
		 * 
		 * @param aException The exception to be stored by the exception property.
		 */
		void setException( EXC aException );
	}

	/**
	 * Provides a builder method for a (primitive) property typed exception.
	 * 
	 * @param <EXC> The type of the exception to be stored.
	 * @param <B> The builder instance to return on builder invocations for
	 *        applying the builder pattern.
	 * 
	 */
	public interface ExceptionBuilder<EXC extends Throwable, B extends ExceptionBuilder<EXC, B>> {

		// /////////////////////////////////////////////////////////////////////////
		// PROPERTY EXCEPTION:
		// /////////////////////////////////////////////////////////////////////////
	
		/**
		 * Sets the exception for the exception property.
		 * 
		 * @param aException The exception to be stored by the exception property.
		 * 
		 * @return This {@link ExceptionBuilder} instance to continue
		 *         configuration.
		 */
		B withException( EXC aException );
	}

	/**
	 * Provides a accessor for a (primitive) property typed exception.
	 * 
	 * @param <EXC> The type of the exception to be accessed.
	 * 
	 */
	public interface ExceptionProperty<EXC extends Throwable> extends ExceptionAccessor<EXC>, ExceptionAccessor.ExceptionMutator<EXC> {

		/**
		 * Like {@link #setException(Throwable)} with the difference that the
		 * exception passed as argument is also returned. This method provides a
		 * fluent API.
		 * 
		 * @param aException The exception to be stored by the exception
		 *        property.
		 *
		 * @return The exception as of the method's signature.
		 */
		default EXC letException( EXC aException ) {
			// Stores the argument and returns it unchanged, so storing and throwing fit in one
			// expression, as in "throw letException(e)". A null argument is stored and returned as
			// null.
			setException( aException );
			return aException;
		}
	}
}
