package org.zalmerel.cli;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The operands and actions of an {@link ArgsParser}'s syntax as a
 * {@link CliSession} edits them: value operands (operands, options, flags,
 * arrays) and actions ({@link Operation}s), resolved by alias or name.
 */
public class CliSyntaxModel {

	// /////////////////////////////////////////////////////////////////////////
	// VARIABLES:
	// /////////////////////////////////////////////////////////////////////////

	private final ArgsParser _argsParser;
	private final List<Operand<?>> _operands;
	private final Map<Operand<?>, List<Condition>> _ancestors = new IdentityHashMap<>();

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Constructs the model of the parser's syntax.
	 * 
	 * @param aArgsParser The parser.
	 */
	public CliSyntaxModel( ArgsParser aArgsParser ) {
		_argsParser = aArgsParser;
		_operands = toOperands( aArgsParser.getArgsSyntax() );
		toAncestors( aArgsParser.getArgsSyntax(), new ArrayList<>() );
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * @return The value operands (one per alias), in syntax order.
	 */
	public List<Operand<?>> getValueOperands() {
		final Map<String, Operand<?>> theOperands = new LinkedHashMap<>();
		for ( Operand<?> eOperand : _operands ) {
			if ( isValueOperand( eOperand ) ) {
				theOperands.putIfAbsent( eOperand.getAlias(), eOperand );
			}
		}
		return new ArrayList<>( theOperands.values() );
	}

	/**
	 * @return The actions, in syntax order.
	 */
	public List<Operand<?>> getActions() {
		return _operands.stream().filter( this::isAction ).toList();
	}

	/**
	 * Probes the args and returns the values found, also for incomplete args
	 * (an operation found has the value "true", array values are joined by
	 * "\n"); a value also goes to the other value operands of the same alias.
	 * 
	 * @param aArgs The args.
	 * 
	 * @return The values by operand.
	 */
	public Map<Operand<?>, String> toInitialValues( String[] aArgs ) {
		final Map<Operand<?>, String> theValues = new IdentityHashMap<>();
		for ( Operand<?> eOperand : _argsParser.probeArgs( aArgs ).getOperands() ) {
			final Object theValue = eOperand.getValue();
			String theText = String.valueOf( theValue );
			if ( theValue != null && theValue.getClass().isArray() ) {
				final List<String> theTexts = new ArrayList<>();
				for ( int i = 0; i < Array.getLength( theValue ); i++ ) {
					theTexts.add( String.valueOf( Array.get( theValue, i ) ) );
				}
				theText = String.join( "\n", theTexts );
			}
			for ( Operand<?> eOther : _operands ) {
				if ( eOther == eOperand || ( isValueOperand( eOperand ) && isValueOperand( eOther ) && Objects.equals( eOther.getAlias(), eOperand.getAlias() ) ) ) {
					theValues.putIfAbsent( eOther, theText );
				}
			}
		}
		return theValues;
	}

	/**
	 * @param aValues The values of {@link #toInitialValues(String[])}.
	 * 
	 * @return The actions among them.
	 */
	public List<Operand<?>> toInitialActions( Map<Operand<?>, String> aValues ) {
		return getActions().stream().filter( aValues::containsKey ).toList();
	}

	/**
	 * @param aOperand The operand.
	 * 
	 * @return True for an operand of the syntax that holds a value (not an
	 *         {@link Operation}).
	 */
	public boolean isValueOperand( Operand<?> aOperand ) {
		return _ancestors.containsKey( aOperand ) && !( aOperand instanceof Operation );
	}

	/**
	 * @param aOperand The operand.
	 * 
	 * @return True for an {@link Operation} of the syntax.
	 */
	public boolean isAction( Operand<?> aOperand ) {
		return _ancestors.containsKey( aOperand ) && aOperand instanceof Operation;
	}

	/**
	 * @param aAlias The alias.
	 * 
	 * @return The operands with the alias (empty when none).
	 */
	public List<Operand<?>> getOperands( String aAlias ) {
		return _operands.stream().filter( e -> Objects.equals( e.getAlias(), aAlias ) ).toList();
	}

	/**
	 * @param aName The operation's word.
	 * 
	 * @return The action, or null when unknown or ambiguous.
	 */
	public Operand<?> getAction( String aName ) {
		final List<Operand<?>> theActions = getActions().stream().filter( e -> ( (Operation) e ).getOperation().equals( aName ) ).toList();
		return theActions.size() == 1 ? theActions.get( 0 ) : null;
	}

	/**
	 * Deselects a selected action, else selects it and deselects the actions
	 * that exclude it (those in another branch of an XOR).
	 * 
	 * @param aSelectedActions The selected actions to modify.
	 * @param aAction The action to toggle.
	 */
	public void toggleAction( Set<Operand<?>> aSelectedActions, Operand<?> aAction ) {
		if ( !aSelectedActions.remove( aAction ) ) {
			aSelectedActions.removeIf( e -> isExclusive( e, aAction ) );
			aSelectedActions.add( aAction );
		}
	}

	/**
	 * Builds the command line in syntax order: selected operations, flags with
	 * the value "true", options with their values, operands' values; array
	 * values are split by "\n". Of an XOR, only the branch with a selected
	 * action (else the first holding a value) is used.
	 * 
	 * @param aActions The selected actions.
	 * @param aValues The values by operand.
	 * 
	 * @return The args.
	 */
	public String[] toArgs( Set<Operand<?>> aActions, Map<Operand<?>, String> aValues ) {
		final List<String> theArgs = new ArrayList<>();
		toArgs( _argsParser.getArgsSyntax(), aActions, aValues, theArgs );
		return theArgs.toArray( String[]::new );
	}

	// /////////////////////////////////////////////////////////////////////////
	// HELPER:
	// /////////////////////////////////////////////////////////////////////////

	static List<Operand<?>> toOperands( Term aTerm ) {
		return aTerm instanceof Condition theCondition ? List.of( theCondition.toOperands() ) : aTerm instanceof Operand<?> theOperand ? List.of( theOperand ) : List.of();
	}

	private void toAncestors( Term aTerm, List<Condition> aAncestors ) {
		if ( aTerm instanceof Condition theCondition ) {
			final List<Condition> theAncestors = new ArrayList<>( aAncestors );
			theAncestors.add( theCondition );
			for ( Term eChild : theCondition.getChildren() ) {
				toAncestors( eChild, theAncestors );
			}
		}
		else if ( aTerm instanceof Operand<?> theOperand ) {
			_ancestors.put( theOperand, aAncestors );
		}
	}

	private boolean isExclusive( Operand<?> aOperand, Operand<?> aOther ) {
		final List<Condition> theAncestors = _ancestors.get( aOperand );
		final List<Condition> theOtherAncestors = _ancestors.get( aOther );
		Condition theCommon = null;
		for ( int i = 0; i < Math.min( theAncestors.size(), theOtherAncestors.size() ) && theAncestors.get( i ) == theOtherAncestors.get( i ); i++ ) {
			theCommon = theAncestors.get( i );
		}
		return aOperand != aOther && theCommon != null && theCommon.getKind() == Condition.Kind.XOR;
	}

	private void toArgs( Term aTerm, Set<Operand<?>> aActions, Map<Operand<?>, String> aValues, List<String> aArgs ) {
		if ( aTerm instanceof Condition theCondition ) {
			Term theBranch = null;
			for ( Term eChild : theCondition.getChildren() ) {
				if ( theCondition.getKind() != Condition.Kind.XOR ) {
					toArgs( eChild, aActions, aValues, aArgs );
				}
				else if ( toOperands( eChild ).stream().anyMatch( aActions::contains ) ) {
					theBranch = eChild;
					break;
				}
				else if ( theBranch == null && toOperands( eChild ).stream().anyMatch( e -> aValues.get( e ) != null && !aValues.get( e ).isEmpty() ) ) {
					theBranch = eChild;
				}
			}
			if ( theBranch != null ) {
				toArgs( theBranch, aActions, aValues, aArgs );
			}
		}
		else if ( aTerm instanceof Operation theOperation ) {
			if ( aActions.contains( theOperation ) ) {
				aArgs.add( theOperation.getOperation() );
			}
		}
		else if ( aTerm instanceof Operand<?> theOperand && aValues.get( theOperand ) != null ) {
			final String theValue = aValues.get( theOperand );
			if ( theOperand instanceof Flag theFlag ) {
				if ( "true".equalsIgnoreCase( theValue ) ) {
					aArgs.add( toOption( theFlag ) );
				}
			}
			else {
				for ( String eValue : theOperand instanceof ArrayOperand<?> ? theValue.split( "\n" ) : new String[] { theValue } ) {
					final Operand<?> theElement = theOperand instanceof ArrayOperand<?> theArray ? theArray.getOperand() : theOperand;
					if ( !eValue.isEmpty() ) {
						if ( theElement instanceof Option<?> theOption ) {
							aArgs.add( toOption( theOption ) );
						}
						aArgs.add( eValue );
					}
				}
			}
		}
	}

	private String toOption( Option<?> aOption ) {
		final String[] theOptions = ( _argsParser instanceof Optionable theOptionable ) ? theOptionable.toOptions( aOption ) : new String[] { "--" + aOption.getLongOption() };
		return theOptions[theOptions.length - 1];
	}
}
