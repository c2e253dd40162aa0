/*
 * Matches an args array against a tree of terms and renders usage and help text from the same
 * tree. Matching works on a State whose args array nulls each arg as it is consumed: options and
 * flags are searched anywhere, while operations and plain operands take the first positional arg
 * left. Conditions try their children on branched copies of the State and adopt the one that wins.
 * Once the tree is matched, leftover args become unknown or superfluous failures. The found values
 * are then written into the operands only after the whole syntax is reset, so operands hold the
 * values of the latest probe.
 */
package org.zalmerel.cli;

import java.lang.reflect.Array;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.zalmerel.exception.MessageLocale;
import org.zalmerel.exception.MessageLocalizer;

/**
 * Parses args by matching them recursively against a {@link Term} tree and
 * prints the usage and help text in the {@link SyntaxMetrics} notation.
 * Options and flags may appear anywhere, operations and operands take the
 * positional args in the order of the syntax.
 */
public class CliArgsParser implements ArgsParser, Optionable {

	// /////////////////////////////////////////////////////////////////////////
	// CONSTANTS:
	// /////////////////////////////////////////////////////////////////////////

	private static final Map<Class<?>, CliErrorCode> CONVERSION_CODES = Map.of( Integer.class, CliErrorCode.ARGUMENT_CONVERSION_INTEGER, Long.class, CliErrorCode.ARGUMENT_CONVERSION_LONG, Float.class, CliErrorCode.ARGUMENT_CONVERSION_FLOAT, Double.class, CliErrorCode.ARGUMENT_CONVERSION_DOUBLE, Boolean.class, CliErrorCode.ARGUMENT_CONVERSION_BOOLEAN, Character.class, CliErrorCode.ARGUMENT_CONVERSION_CHARACTER, Path.class, CliErrorCode.ARGUMENT_CONVERSION_PATH );
	private static final String LINE_BREAK = System.lineSeparator();

	// /////////////////////////////////////////////////////////////////////////
	// VARIABLES:
	// /////////////////////////////////////////////////////////////////////////

	private final Term _argsSyntax;
	private String _name;
	private String _title;
	private String _description;
	private String _copyright;
	private String _license;
	private String[] _examples = {};
	private Locale _locale;
	private Class<?> _messageBundleAnchor;
	private String _messageBundleName;
	/**
	 * Only usage and help rendering and the argument names in error messages use this notation; it
	 * does not affect matching.
	 */
	private SyntaxMetrics _syntaxMetrics = SyntaxMetrics.GNU_POSIX;
	/**
	 * Both prefixes build the option forms and decide in isOptionLike which args count as options,
	 * so changing them changes matching too.
	 */
	private String _shortOptionPrefix = "-";
	private String _longOptionPrefix = "--";

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Constructs a parser for the syntax (null: no args at all).
	 * 
	 * @param aArgsSyntax The args syntax.
	 */
	public CliArgsParser( Term aArgsSyntax ) {
		// An empty REQUIRED condition matches nothing, so with no syntax every given arg ends up
		// as unknown or superfluous.
		_argsSyntax = aArgsSyntax != null ? aArgsSyntax : new Condition( Condition.Kind.REQUIRED );
	}

	// /////////////////////////////////////////////////////////////////////////
	// BUILDER:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * @param aName The application's name (the command).
	 * 
	 * @return This parser.
	 */
	public CliArgsParser withName( String aName ) {
		_name = aName;
		return this;
	}

	/**
	 * @param aTitle The title.
	 * 
	 * @return This parser.
	 */
	public CliArgsParser withTitle( String aTitle ) {
		_title = aTitle;
		return this;
	}

	/**
	 * @param aDescription The description.
	 * 
	 * @return This parser.
	 */
	public CliArgsParser withDescription( String aDescription ) {
		_description = aDescription;
		return this;
	}

	/**
	 * @param aCopyright The copyright note.
	 * 
	 * @return This parser.
	 */
	public CliArgsParser withCopyright( String aCopyright ) {
		_copyright = aCopyright;
		return this;
	}

	/**
	 * @param aLicense The license note.
	 * 
	 * @return This parser.
	 */
	public CliArgsParser withLicense( String aLicense ) {
		_license = aLicense;
		return this;
	}

	/**
	 * @param aExamples Example command lines.
	 * 
	 * @return This parser.
	 */
	public CliArgsParser withExamples( String... aExamples ) {
		// Null becomes an empty array so that toHelp can test the length without a null check.
		_examples = aExamples != null ? aExamples : new String[0];
		return this;
	}

	/**
	 * @param aLocale The locale of the texts.
	 * 
	 * @return This parser.
	 */
	public CliArgsParser withLocale( Locale aLocale ) {
		_locale = aLocale;
		return this;
	}

	/**
	 * Sets the bundle with the keys "application.title" and
	 * "application.description" that override title and description.
	 * 
	 * @param aAnchor The class the bundle is loaded by.
	 * @param aBundleName The bundle's name.
	 * 
	 * @return This parser.
	 */
	public CliArgsParser withMessageBundle( Class<?> aAnchor, String aBundleName ) {
		_messageBundleAnchor = aAnchor;
		_messageBundleName = aBundleName;
		return this;
	}

	// /////////////////////////////////////////////////////////////////////////
	// ATTRIBUTES:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * @return The name.
	 */
	public String getName() {
		return _name;
	}

	/**
	 * @return The (localized) title.
	 */
	public String getTitle() {
		// The bundle key is looked up in the parser's locale, and the title set on the builder is
		// passed as the default text.
		return toText( "application.title", _title );
	}

	/**
	 * @return The locale of the texts.
	 */
	public Locale getLocale() {
		return _locale != null ? _locale : MessageLocale.toLocale();
	}

	/**
	 * @return The usage notation.
	 */
	public SyntaxMetrics getSyntaxMetrics() {
		return _syntaxMetrics;
	}

	/**
	 * @param aSyntaxMetrics The usage notation.
	 */
	public void setSyntaxMetrics( SyntaxMetrics aSyntaxMetrics ) {
		_syntaxMetrics = aSyntaxMetrics;
	}

	/**
	 * @return The short option prefix (default "-").
	 */
	public String getShortOptionPrefix() {
		return _shortOptionPrefix;
	}

	/**
	 * @param aPrefix The short option prefix.
	 */
	public void setShortOptionPrefix( String aPrefix ) {
		_shortOptionPrefix = aPrefix;
	}

	/**
	 * @return The long option prefix (default "--").
	 */
	public String getLongOptionPrefix() {
		return _longOptionPrefix;
	}

	/**
	 * @param aPrefix The long option prefix.
	 */
	public void setLongOptionPrefix( String aPrefix ) {
		_longOptionPrefix = aPrefix;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Term getArgsSyntax() {
		return _argsSyntax;
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] toOptions( Option<?> aOption ) {
		// Short form first, then long. toSyntax shows only the first entry, so usage prefers the
		// short form when one exists.
		final List<String> theOptions = new ArrayList<>();
		if ( aOption.getShortOption() != null ) {
			theOptions.add( _shortOptionPrefix + aOption.getShortOption() );
		}
		if ( aOption.getLongOption() != null ) {
			theOptions.add( _longOptionPrefix + aOption.getLongOption() );
		}
		return theOptions.toArray( String[]::new );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Operand<?>> evalArgs( String... aArgs ) throws ArgsSyntaxException {
		// probeArgs has already written values into the operands when this throws, so a failing
		// parse still leaves the partial values set.
		final ArgsProbe theProbe = probeArgs( aArgs );
		if ( theProbe.getException() != null ) {
			throw theProbe.getException();
		}
		return theProbe.getOperands();
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ArgsProbe probeArgs( String... aArgs ) {
		// The clone is what gets nulled while matching, so the caller's array is left unchanged.
		final State theState = new State( aArgs != null ? aArgs.clone() : new String[0] );
		match( _argsSyntax, theState, 0 );
		final List<String> theLeftovers = new ArrayList<>();
		final List<String> theUnknown = new ArrayList<>();
		// All option forms, flags included, so that a known but unmatched option is reported as
		// superfluous rather than unknown.
		final Set<String> theOptions = toOptions( false );
		for ( String eArg : theState.args ) {
			if ( eArg != null ) {
				theLeftovers.add( eArg );
				if ( isOptionLike( eArg ) && !theOptions.contains( eArg ) ) {
					theUnknown.add( eArg );
				}
			}
		}
		if ( !theUnknown.isEmpty() ) {
			// Assigned directly instead of through fail, so an unknown option replaces any earlier
			// matching failure and takes priority.
			theState.failure = new ArgsSyntaxException( CliErrorCode.ARGUMENTS_UNKNOWN, "Unknown arguments " + theUnknown + "." );
		}
		else if ( !theLeftovers.isEmpty() ) {
			// fail keeps an earlier matching failure. For example, an empty syntax given "a" and
			// "b" yields SUPERFLUOUS_ARGUMENTS, and given just "a" yields SUPERFLUOUS_ARGUMENT.
			theState.fail( new ArgsSyntaxException( theLeftovers.size() == 1 ? CliErrorCode.SUPERFLUOUS_ARGUMENT : CliErrorCode.SUPERFLUOUS_ARGUMENTS, "Superfluous arguments " + theLeftovers + "." ) );
		}
		// Resetting before assigning clears values left by a previous probe on operands that this
		// match did not reach.
		_argsSyntax.reset();
		for ( Map.Entry<Operand<?>, Object> eEntry : theState.values.entrySet() ) {
			Object theValue = eEntry.getValue();
			// The array operand's value was gathered as a list. It becomes a typed array of the
			// inner operand's type, for example three integers become an Integer[3].
			if ( eEntry.getKey() instanceof ArrayOperand<?> theArray ) {
				final List<?> theValues = (List<?>) theValue;
				theValue = Array.newInstance( theArray.getOperand().getType(), theValues.size() );
				for ( int i = 0; i < theValues.size(); i++ ) {
					Array.set( theValue, i, theValues.get( i ) );
				}
			}
			( (Operand<Object>) eEntry.getKey() ).setValue( theValue );
		}
		// The keys keep the order in which the values were first found, because State uses a
		// LinkedHashMap.
		return new ArgsProbe( theState.failure, new ArrayList<>( theState.values.keySet() ) );
	}

	/**
	 * @return The usage line: the name and the syntax in the notation set.
	 */
	public String toUsage() {
		final String theSyntax = toSyntax( _argsSyntax );
		// A space is added only when both name and syntax are present, so a name "tool" with no
		// syntax yields just "tool".
		return ( _name != null ? _name : "" ) + ( _name != null && !theSyntax.isEmpty() ? " " : "" ) + theSyntax;
	}

	/**
	 * @return The help text: name, title, description, usage, the operands with
	 *         their descriptions, examples, copyright and license.
	 */
	public String toHelp() {
		final StringBuilder theHelp = new StringBuilder();
		final String theTitle = getTitle();
		final String theHead = Objects.toString( _name, "" ) + ( _name != null && theTitle != null ? " - " : "" ) + Objects.toString( theTitle, "" );
		append( theHead.isEmpty() ? null : theHead, theHelp );
		append( toText( "application.description", _description ), theHelp );
		append( "Usage: " + toUsage(), theHelp );
		final List<String[]> theRows = new ArrayList<>();
		int theWidth = 0;
		// The label width is the longest label, so every description starts in the same column.
		for ( Operand<?> eOperand : CliSyntaxModel.toOperands( _argsSyntax ) ) {
			final String theLabel = toLabel( eOperand );
			theWidth = Math.max( theWidth, theLabel.length() );
			theRows.add( new String[] { theLabel, Objects.toString( eOperand.getDescription(), "" ) } );
		}
		final StringBuilder theOperands = new StringBuilder();
		for ( String[] eRow : theRows ) {
			// Each label is padded to the common width and followed by two spaces. stripTrailing
			// removes that padding when an operand has no description.
			theOperands.append( theOperands.length() != 0 ? LINE_BREAK : "" ).append( String.format( "  %-" + theWidth + "s  %s", eRow[0], eRow[1] ).stripTrailing() );
		}
		// Null skips the section, so a syntax without operands adds no empty block.
		append( theOperands.length() != 0 ? theOperands.toString() : null, theHelp );
		if ( _examples.length != 0 ) {
			append( "Examples:" + LINE_BREAK + "  " + String.join( LINE_BREAK + "  ", _examples ), theHelp );
		}
		append( _copyright, theHelp );
		append( _license, theHelp );
		return theHelp.toString();
	}

	// /////////////////////////////////////////////////////////////////////////
	// HELPER:
	// /////////////////////////////////////////////////////////////////////////

	// The reserved positional args are those that the terms after this one need.
	private void match( Term aTerm, State aState, int aReserved ) {
		if ( aTerm instanceof Condition theCondition ) {
			matchCondition( theCondition, aState, aReserved );
		}
		else if ( aTerm instanceof ArrayOperand<?> theArray ) {
			// Repeats the inner operand on branches and adopts each success. The reserved count is
			// passed on, so the repetition stops before taking the positional args that later
			// terms need.
			final List<Object> theValues = new ArrayList<>();
			while ( true ) {
				final State theTry = aState.branch();
				try {
					theValues.add( matchOperand( theArray.getOperand(), theTry, aReserved ) );
					aState.adopt( theTry );
				}
				catch ( ArgsSyntaxException e ) {
					// A first value that fails, or a try that consumed more than the state before
					// failing (an option found but its value missing), is kept along with its
					// failure. Any other failure just ends the repetition silently.
					if ( theValues.isEmpty() || theTry.consumed() > aState.consumed() ) {
						aState.adopt( theTry );
						aState.fail( e );
					}
					break;
				}
			}
			// An array that got no value is not put into the map.
			if ( !theValues.isEmpty() ) {
				aState.values.put( theArray, theValues );
			}
		}
		else if ( aTerm instanceof Operand<?> theOperand ) {
			try {
				// A single operand is matched with no reservation; its failure is recorded in the
				// state rather than thrown.
				aState.values.put( theOperand, matchOperand( theOperand, aState, 0 ) );
			}
			catch ( ArgsSyntaxException e ) {
				aState.fail( e );
			}
		}
	}

	private void matchCondition( Condition aCondition, State aState, int aReserved ) {
		final int theConsumed = aState.consumed();
		// The reservation counts the positional children of this condition on top of what the
		// outer terms need. Children that are conditions are not counted, even when they hold
		// operands.
		int theReserved = aReserved + (int) Arrays.stream( aCondition.getChildren() ).filter( CliArgsParser::isPositional ).count();
		final List<State> theMatches = new ArrayList<>();
		State theBest = null;
		boolean isTie = false;
		for ( Term eChild : aCondition.getChildren() ) {
			if ( aCondition.getKind() == Condition.Kind.REQUIRED ) {
				// For REQUIRED, each child matches directly on the state and sees the positional
				// siblings after it as reserved. In <files>... <dest> given a b c, the array gets
				// reserve 1 and takes a and b, and <dest> takes c.
				theReserved -= isPositional( eChild ) ? 1 : 0;
				match( eChild, aState, theReserved );
				continue;
			}
			final State theTry = aState.branch();
			// Children of the other kinds are tried on a branch with only the outer reservation.
			match( eChild, theTry, aReserved );
			if ( theTry.failure == null ) {
				theMatches.add( theTry );
			}
			else if ( theTry.failedAt > theConsumed && ( theBest == null || theTry.failedAt >= theBest.failedAt ) ) {
				isTie = theBest != null && theTry.failedAt == theBest.failedAt;
				theBest = theTry;
			}
			// OR and ANY adopt each success or partial progress, so later children continue from
			// the args left by earlier ones. XOR leaves the state untouched until all children are
			// tried.
			if ( aCondition.getKind() != Condition.Kind.XOR && ( theTry.failure == null || theTry.failedAt > aState.consumed() ) ) {
				aState.adopt( theTry );
			}
		}
		switch ( aCondition.getKind() ) {
		case OR -> {
			// ANY takes the default case and accepts no matching child without a failure.
			if ( theMatches.isEmpty() ) {
				aState.fail( new ArgsSyntaxException( CliErrorCode.OR_SYNTAX_BRANCH_MISMATCH, "Expected at least one of " + toSyntax( aCondition ) + "." ) );
			}
		}
		case XOR -> {
			if ( theMatches.isEmpty() ) {
				// With no full match, a single furthest failing branch is adopted along with its
				// own failure. A tie, or no progress at all, gives the generic XOR error.
				if ( theBest != null && !isTie ) {
					aState.adopt( theBest );
				}
				else {
					aState.fail( new ArgsSyntaxException( CliErrorCode.XOR_SYNTAX_BRANCH_MISMATCH, "Expected exactly one of " + toSyntax( aCondition ) + "." ) );
				}
				return;
			}
			// The match consuming the most args wins; on equal counts the earlier child wins.
			State theMax = theMatches.get( 0 );
			for ( State eMatch : theMatches ) {
				theMax = eMatch.consumed() > theMax.consumed() ? eMatch : theMax;
			}
			aState.adopt( theMax );
			for ( State eMatch : theMatches ) {
				// Equal count plus subset means the same args were consumed, so two branches fit
				// equally and the match is ambiguous.
				if ( eMatch != theMax && eMatch.consumed() == theMax.consumed() && eMatch.isSubsetOf( theMax ) ) {
					aState.fail( new ArgsSyntaxException( CliErrorCode.AMBIGUOUS_SYNTAX_BRANCHES, "The arguments match more than one of " + toSyntax( aCondition ) + "." ) );
				}
				else if ( !eMatch.isSubsetOf( theMax ) ) {
					aState.fail( new ArgsSyntaxException( CliErrorCode.XOR_SYNTAX_BRANCH_AMBIGUITY, "Expected only one of " + toSyntax( aCondition ) + "." ) );
				}
			}
		}
		default -> {}
		}
	}

	private Object matchOperand( Operand<?> aOperand, State aState, int aReserved ) throws ArgsSyntaxException {
		final String[] theArgs = aState.args;
		if ( aOperand instanceof Option<?> theOption ) {
			final List<String> theForms = List.of( toOptions( theOption ) );
			int i = 0;
			// Searches the whole array for the first unconsumed arg equal to any form of the
			// option, which is why options may appear anywhere.
			while ( i < theArgs.length && ( theArgs[i] == null || !theForms.contains( theArgs[i] ) ) ) {
				i++;
			}
			if ( i == theArgs.length ) {
				throw new ArgsSyntaxException( CliErrorCode.OPTION_MISSING, "Missing option <" + String.join( "|", theForms ) + ">." );
			}
			theArgs[i] = null;
			if ( theOption instanceof Flag ) {
				return Boolean.TRUE;
			}
			// The value must follow directly, still be unconsumed and not be a known option form.
			// An unknown option-like arg such as -5 is still taken as a value.
			if ( i + 1 == theArgs.length || theArgs[i + 1] == null || toOptions( false ).contains( theArgs[i + 1] ) ) {
				throw new ArgsSyntaxException( CliErrorCode.MISSING_OPTION_VALUE, "Missing the value of option <" + String.join( "|", theForms ) + ">." );
			}
			final String theValue = theArgs[i + 1];
			theArgs[i + 1] = null;
			return toValue( theOption, theValue );
		}
		// Positional args never start with an option prefix followed by more characters, because
		// toPositional skips such args.
		final int i = toPositional( theArgs, 0 );
		if ( aOperand instanceof Operation theOperation ) {
			// An operation must be exactly the first positional arg left.
			if ( i >= theArgs.length || !theArgs[i].equals( theOperation.getOperation() ) ) {
				throw new ArgsSyntaxException( CliErrorCode.OPERATION_MISSING, "Missing operation <" + theOperation.getOperation() + ">." );
			}
			theArgs[i] = null;
			return Boolean.TRUE;
		}
		// Fails when the positional args left are no more than those reserved, leaving them to
		// later terms. With reserve 1 and one positional arg left, the arg is not taken.
		if ( i >= theArgs.length || ( aReserved > 0 && toPositionalCount( theArgs ) <= aReserved ) ) {
			throw new ArgsSyntaxException( CliErrorCode.ARGUMENT_NOT_MATCHED, "Missing argument " + _syntaxMetrics.toArgument( aOperand.getAlias() ) + "." );
		}
		final String theValue = theArgs[i];
		theArgs[i] = null;
		return toValue( aOperand, theValue );
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Object toValue( Operand<?> aOperand, String aValue ) throws ArgsSyntaxException {
		final Class<?> theType = aOperand.getType();
		// NumberFormatException and InvalidPathException are both IllegalArgumentExceptions, so
		// the number and path parse failures land in the catch below.
		try {
			if ( theType == String.class || theType == Object.class ) return aValue;
			if ( theType == Integer.class ) return Integer.valueOf( aValue );
			if ( theType == Long.class ) return Long.valueOf( aValue );
			if ( theType == Float.class ) return Float.valueOf( aValue );
			if ( theType == Double.class ) return Double.valueOf( aValue );
			if ( theType == Path.class ) return Path.of( aValue );
			// Only "true" or "false" in any case is accepted, and a Character needs exactly one
			// character. Anything else falls through to the throw.
			if ( theType == Boolean.class && ( aValue.equalsIgnoreCase( "true" ) || aValue.equalsIgnoreCase( "false" ) ) ) return Boolean.valueOf( aValue );
			if ( theType == Character.class && aValue.length() == 1 ) return aValue.charAt( 0 );
			if ( theType.isEnum() ) {
				for ( Object eConstant : theType.getEnumConstants() ) {
					// Enum constants are matched by name, ignoring case.
					if ( ( (Enum) eConstant ).name().equalsIgnoreCase( aValue ) ) return eConstant;
				}
			}
			throw new IllegalArgumentException( "Unsupported value." );
		}
		catch ( IllegalArgumentException e ) {
			// The code comes from the type: enums get the enum code, mapped types their own code,
			// and all others the generic parse failure. For example, "x" for an Integer gives
			// ARGUMENT_CONVERSION_INTEGER.
			final CliErrorCode theCode = theType.isEnum() ? CliErrorCode.ARGUMENT_CONVERSION_ENUM : CONVERSION_CODES.getOrDefault( theType, CliErrorCode.ARGUMENTS_PARSE_FAILED );
			throw new ArgsSyntaxException( theCode, "Cannot convert <" + aValue + "> of " + _syntaxMetrics.toArgument( aOperand.getAlias() ) + " to a " + theType.getSimpleName() + ".", e );
		}
	}

	private Set<String> toOptions( boolean isValueOnly ) {
		final Set<String> theOptions = new HashSet<>();
		for ( Operand<?> eOperand : CliSyntaxModel.toOperands( _argsSyntax ) ) {
			// Options inside an array operand are looked at through the array.
			final Operand<?> theOperand = ( eOperand instanceof ArrayOperand<?> theArray ) ? theArray.getOperand() : eOperand;
			// With isValueOnly, flags are left out, leaving only options whose next arg is their
			// value.
			if ( theOperand instanceof Option<?> theOption && !( isValueOnly && theOption instanceof Flag ) ) {
				theOptions.addAll( List.of( toOptions( theOption ) ) );
			}
		}
		return theOptions;
	}

	// The index of the first positional arg from the given one on, skipping options and the values of value options.
	private int toPositional( String[] aArgs, int aIndex ) {
		final Set<String> theValueOptions = toOptions( true );
		int i = aIndex;
		while ( i < aArgs.length && ( aArgs[i] == null || isOptionLike( aArgs[i] ) ) ) {
			// A value option skips two args so its value is not counted as positional. Given -o
			// out in with -o a value option, the result is the index of "in".
			i += ( aArgs[i] != null && theValueOptions.contains( aArgs[i] ) ) ? 2 : 1;
		}
		return i;
	}

	private int toPositionalCount( String[] aArgs ) {
		int theCount = 0;
		// Each step searches on from just after the previous positional arg, counting every
		// positional arg left.
		for ( int i = toPositional( aArgs, 0 ); i < aArgs.length; i = toPositional( aArgs, i + 1 ) ) {
			theCount++;
		}
		return theCount;
	}

	private static boolean isPositional( Term aTerm ) {
		// Operations count as positional, options and arrays of options do not, and conditions
		// never count.
		return aTerm instanceof Operand<?> && !( ( aTerm instanceof ArrayOperand<?> theArray ? theArray.getOperand() : aTerm ) instanceof Option<?> );
	}

	private boolean isOptionLike( String aArg ) {
		// A bare prefix such as "-" or "--" alone is not option-like and can be matched as a
		// positional value.
		return ( aArg.startsWith( _shortOptionPrefix ) && aArg.length() > _shortOptionPrefix.length() ) || ( aArg.startsWith( _longOptionPrefix ) && aArg.length() > _longOptionPrefix.length() );
	}

	private String toSyntax( Term aTerm ) {
		if ( aTerm instanceof Condition theCondition ) {
			final List<String> theSyntaxes = new ArrayList<>();
			for ( Term eChild : theCondition.getChildren() ) {
				final String theSyntax = toSyntax( eChild );
				if ( !theSyntax.isEmpty() ) {
					// Children of ANY are each marked optional; children that render empty are
					// left out.
					theSyntaxes.add( theCondition.getKind() == Condition.Kind.ANY ? _syntaxMetrics.toOptional( theSyntax ) : theSyntax );
				}
			}
			return switch ( theCondition.getKind() ) {
			case REQUIRED, ANY -> String.join( " ", theSyntaxes );
			case OR, XOR -> _syntaxMetrics.toAlternatives( theCondition.getKind() == Condition.Kind.XOR, theSyntaxes );
			};
		}
		if ( aTerm instanceof ArrayOperand<?> theArray ) return _syntaxMetrics.toRepetition( toSyntax( theArray.getOperand() ) );
		if ( aTerm instanceof Operation theOperation ) return theOperation.getOperation();
		// Flags show only their first form, options add their argument, and any other term renders
		// as an empty string.
		if ( aTerm instanceof Flag theFlag ) return toOptions( theFlag )[0];
		if ( aTerm instanceof Option<?> theOption ) return toOptions( theOption )[0] + " " + _syntaxMetrics.toArgument( theOption.getAlias() );
		return aTerm instanceof Operand<?> theOperand ? _syntaxMetrics.toArgument( theOperand.getAlias() ) : "";
	}

	private String toLabel( Operand<?> aOperand ) {
		if ( aOperand instanceof ArrayOperand<?> theArray ) return _syntaxMetrics.toRepetition( toLabel( theArray.getOperand() ) );
		// The label lists every form of the option joined by commas, and non-flag options add
		// their argument in the notation.
		if ( aOperand instanceof Option<?> theOption ) return String.join( ", ", toOptions( theOption ) ) + ( theOption instanceof Flag ? "" : " " + _syntaxMetrics.toArgument( theOption.getAlias() ) );
		return toSyntax( aOperand );
	}

	private String toText( String aKey, String aDefault ) {
		return MessageLocalizer.toLocalizedMessage( _messageBundleAnchor, _messageBundleName, aKey, aDefault, getLocale() );
	}

	private static void append( String aSection, StringBuilder aBuilder ) {
		if ( aSection != null && !aSection.isEmpty() ) {
			// Sections are separated by one blank line; null or empty sections are skipped.
			aBuilder.append( aBuilder.length() != 0 ? LINE_BREAK + LINE_BREAK : "" ).append( aSection );
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// INNER CLASSES:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * The args not yet consumed (consumed ones are null), the values found, the
	 * first failure and the number of args consumed when it occurred.
	 */
	private static final class State {

		/**
		 * Consumed args are nulled in place; the position of each remaining arg is kept.
		 */
		final String[] args;
		final Map<Operand<?>, Object> values;
		ArgsSyntaxException failure;
		/**
		 * The number of consumed args when the first failure occurred, used to rank failed
		 * branches by how far they got.
		 */
		int failedAt;

		State( String[] aArgs ) {
			args = aArgs;
			values = new LinkedHashMap<>();
		}

		State( State aState ) {
			// A branch copies both the args and the values, so a failed try leaves its parent
			// unchanged.
			args = aState.args.clone();
			values = new LinkedHashMap<>( aState.values );
		}

		State branch() {
			return new State( this );
		}

		void adopt( State aState ) {
			// The args are copied into the existing array, since the field is final. The failure
			// is taken over only when this state has none yet, so the first failure always wins.
			System.arraycopy( aState.args, 0, args, 0, args.length );
			values.clear();
			values.putAll( aState.values );
			if ( failure == null ) {
				failure = aState.failure;
				failedAt = aState.failedAt;
			}
		}

		void fail( ArgsSyntaxException aFailure ) {
			if ( failure == null ) {
				failure = aFailure;
				failedAt = consumed();
			}
		}

		int consumed() {
			return (int) Arrays.stream( args ).filter( Objects::isNull ).count();
		}

		/**
		 * True when every arg this state consumed was also consumed by the given one.
		 */
		boolean isSubsetOf( State aState ) {
			for ( int i = 0; i < args.length; i++ ) {
				if ( args[i] == null && aState.args[i] != null ) return false;
			}
			return true;
		}
	}
}
