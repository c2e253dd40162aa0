package org.zalmerel.properties.ext.application;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.zalmerel.cli.Condition;
import org.zalmerel.cli.Operand;
import org.zalmerel.cli.Option;
import org.zalmerel.cli.SyntaxMetrics;
import org.zalmerel.cli.Term;
import org.zalmerel.document.CanonicalTableOptions;

/**
 * {@link ApplicationProperties} which also answer from the parsed args: by an
 * operand's alias, by that alias in the usage notation or by an option's
 * prefixed short or long name. Args win over the configuration.
 */
public class CliApplicationProperties extends ApplicationProperties {

	// /////////////////////////////////////////////////////////////////////////
	// VARIABLES:
	// /////////////////////////////////////////////////////////////////////////

	private final Term _argsSyntax;
	private SyntaxMetrics _syntaxMetrics = SyntaxMetrics.GNU_POSIX;
	private String _shortOptionPrefix = "-";
	private String _longOptionPrefix = "--";

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Creates the properties for the args of a syntax.
	 *
	 * @param aArgsSyntax The syntax whose operands hold the parsed args.
	 * @param aOptions The options for reading the configuration document.
	 */
	public CliApplicationProperties( Term aArgsSyntax, CanonicalTableOptions aOptions ) {
		super( aOptions );
		_argsSyntax = aArgsSyntax;
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the value of the operand with the key as alias, as its alias in
	 * the usage notation (or the option with the key as prefixed name), else
	 * the configuration's value.
	 *
	 * @param aKey The alias, usage name, option or configuration key.
	 *
	 * @return The value or null when there is none.
	 */
	@Override
	public String get( String aKey ) {
		final Operand<?>[] theOperands = _argsSyntax instanceof Condition theCondition ? theCondition.toOperands() : _argsSyntax instanceof Operand<?> theOperand ? new Operand<?>[] { theOperand } : new Operand<?>[0];
		for ( Operand<?> eOperand : theOperands ) {
			if ( eOperand.hasValue() && ( aKey.equals( eOperand.getAlias() ) || ( eOperand.getAlias() != null && aKey.equals( _syntaxMetrics.toArgument( eOperand.getAlias() ) ) ) || ( eOperand instanceof Option<?> theOption && ( aKey.equals( _longOptionPrefix + theOption.getLongOption() ) || ( theOption.getShortOption() != null && aKey.equals( _shortOptionPrefix + theOption.getShortOption() ) ) ) ) ) ) {
				return eOperand.getValue() instanceof Object[] theValues ? Arrays.stream( theValues ).map( String::valueOf ).collect( Collectors.joining( "," ) ) : String.valueOf( eOperand.getValue() );
			}
		}
		return super.get( aKey );
	}

	/**
	 * Sets the notation of the syntax the args were parsed with.
	 *
	 * @param aSyntaxMetrics The notation.
	 */
	public void setSyntaxMetrics( SyntaxMetrics aSyntaxMetrics ) {
		_syntaxMetrics = aSyntaxMetrics;
	}

	/**
	 * Sets the prefix of short option names (default "-").
	 *
	 * @param aShortOptionPrefix The prefix.
	 */
	public void setShortOptionPrefix( String aShortOptionPrefix ) {
		_shortOptionPrefix = aShortOptionPrefix;
	}

	/**
	 * Sets the prefix of long option names (default "--").
	 *
	 * @param aLongOptionPrefix The prefix.
	 */
	public void setLongOptionPrefix( String aLongOptionPrefix ) {
		_longOptionPrefix = aLongOptionPrefix;
	}
}
