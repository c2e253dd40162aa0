package org.zalmerel.exception;

/**
 * A {@link BugException} thrown for an enumeration constant which a switch
 * does not handle.
 */
public class UnhandledEnumBugException extends BugException {

	private static final long serialVersionUID = 1L;

	private final Enum<?> _enumeration;

	/**
	 * Instantiates a new unhandled enumeration bug exception.
	 *
	 * @param aMessage The message pattern, <code>{0}</code> being the
	 *        enumeration.
	 * @param aEnumeration The unhandled enumeration constant.
	 */
	public UnhandledEnumBugException( String aMessage, Enum<?> aEnumeration ) {
		super( aMessage );
		_enumeration = aEnumeration;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object[] getPatternArguments() {
		return new Object[] { _enumeration };
	}
}
