package org.zalmerel.cli;

/**
 * The notation of a usage line.
 */
public enum SyntaxMetrics {

	/** "add -f &lt;file&gt; [-v] [&lt;args&gt;...]", xor "( a | b )", or "( a || b )". */
	GNU_POSIX("<%s>", false, "[%s]", "( %s )", " | ", "( %s )", " || ", "..."),

	/** "add -f FILE [-v] [ARGS ...]", xor "{ a | b }", or "{ a || b }". */
	UPPER_CASE("%s", true, "[%s]", "{ %s }", " | ", "{ %s }", " || ", " ...");

	private final String _argument;
	private final boolean _isUpperCase;
	private final String _optional;
	private final String _xor;
	private final String _xorSeparator;
	private final String _or;
	private final String _orSeparator;
	private final String _ellipsis;

	private SyntaxMetrics( String aArgument, boolean isUpperCase, String aOptional, String aXor, String aXorSeparator, String aOr, String aOrSeparator, String aEllipsis ) {
		_argument = aArgument;
		_isUpperCase = isUpperCase;
		_optional = aOptional;
		_xor = aXor;
		_xorSeparator = aXorSeparator;
		_or = aOr;
		_orSeparator = aOrSeparator;
		_ellipsis = aEllipsis;
	}

	/**
	 * Returns an operand's alias as the usage text names it.
	 *
	 * @param aAlias The alias.
	 *
	 * @return The alias in this notation, such as "&lt;file&gt;" or "FILE".
	 */
	public String toArgument( String aAlias ) {
		return String.format( _argument, _isUpperCase ? aAlias.toUpperCase() : aAlias );
	}

	String toOptional( String aSyntax ) {
		return String.format( _optional, aSyntax );
	}

	String toAlternatives( boolean isXor, Iterable<String> aSyntaxes ) {
		return String.format( isXor ? _xor : _or, String.join( isXor ? _xorSeparator : _orSeparator, aSyntaxes ) );
	}

	String toRepetition( String aSyntax ) {
		return aSyntax + _ellipsis;
	}
}
