package org.zalmerel.tabular;

/**
 * Thrown when a column of a {@link Record} holds a value of another type than
 * expected.
 */
public class ColumnMismatchException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception.
	 *
	 * @param aMessage The message.
	 */
	public ColumnMismatchException( String aMessage ) {
		super( aMessage );
	}
}
