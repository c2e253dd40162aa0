package org.zalmerel.exception;

/**
 * A {@link BugException} thrown for a value which a switch does not handle.
 */
public class UnhandledValueBugException extends BugException {

	private static final long serialVersionUID = 1L;

	private final transient Object _value;

	/**
	 * Instantiates a new unhandled value bug exception.
	 *
	 * @param aMessage The message pattern, <code>{0}</code> being the value.
	 * @param aValue The unhandled value.
	 */
	public UnhandledValueBugException( String aMessage, Object aValue ) {
		super( aMessage );
		_value = aValue;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object[] getPatternArguments() {
		return new Object[] { _value };
	}
}
