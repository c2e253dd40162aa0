package org.zalmerel.cli;

/**
 * A fixed word of the command line (an action without a value).
 */
public class Operation extends Operand<Boolean> {

	/**
	 * Constructs an operation; its alias is the word.
	 * 
	 * @param aOperation The word.
	 * @param aDescription The description for the help text.
	 */
	public Operation( String aOperation, String aDescription ) {
		super( Boolean.class, aOperation, aDescription );
	}

	/**
	 * @return The word of the operation.
	 */
	public String getOperation() {
		return getAlias();
	}

	/**
	 * @return True when the word was given.
	 */
	public boolean isEnabled() {
		return Boolean.TRUE.equals( getValue() );
	}
}
