/*
 * Holds an editable command line for a console: string values keyed by operand identity and an
 * ordered set of selected value-less actions, both seeded from initial arguments through the
 * syntax model. Every setter checks the operand against the model before changing state.
 * Alias-based setters validate all operands an alias resolves to before writing any, so a rejected
 * value leaves the session unchanged. toArgs has the model rebuild an argument array from this
 * state, which probe and execute pass to the parser, and execute runs the command only when the
 * probe reports it executable.
 */
package org.zalmerel.cli;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.zalmerel.mixin.Clearable;

/**
 * Stateful command line configuration for consoles. Values and action
 * selections are stored by operand identity. Aliases, multiple representations
 * and syntax branches are resolved by the {@link CliSyntaxModel}.
 */
public final class CliSession implements ArgsParserAccessor, Clearable {

	private final ArgsParser _argsParser;
	private final CliSyntaxModel _syntaxModel;
	/**
	 * Identity keys keep two distinct operand instances apart even if they compare equal.
	 */
	private final Map<Operand<?>, String> _values = new IdentityHashMap<>();
	/**
	 * Insertion order is kept, so toArgs receives actions in the order they were selected.
	 */
	private final Set<Operand<?>> _selectedActions = new LinkedHashSet<>();

	public CliSession( ArgsParser aArgsParser, String... aInitialArgs ) {
		_argsParser = Objects.requireNonNull( aArgsParser, "aArgsParser" );
		_syntaxModel = new CliSyntaxModel( aArgsParser );
		// The initial map may still contain action operands; toInitialActions must see them before
		// the removeIf below drops every operand that is not a value operand.
		_values.putAll( _syntaxModel.toInitialValues( aInitialArgs != null ? aInitialArgs : new String[0] ) );
		_selectedActions.addAll( _syntaxModel.toInitialActions( _values ) );
		_values.keySet().removeIf( eOperand -> !_syntaxModel.isValueOperand( eOperand ) );
	}

	@Override
	public ArgsParser getArgsParser() {
		return _argsParser;
	}

	public CliSyntaxModel getSyntaxModel() {
		return _syntaxModel;
	}

	public Map<Operand<?>, String> getValues() {
		return Collections.unmodifiableMap( _values );
	}

	public Set<Operand<?>> getSelectedActions() {
		return Collections.unmodifiableSet( _selectedActions );
	}

	public void setValue( Operand<?> aOperand, String aValue ) {
		requireValue( aOperand, aValue );
		// A null value removes the entry rather than storing null.
		if ( aValue == null ) {
			_values.remove( aOperand );
		}
		else {
			_values.put( aOperand, aValue );
		}
	}

	public void setValue( String aAlias, String aValue ) {
		// All operands are validated in the first loop, so a bad value for one operand leaves the
		// others untouched.
		final List<Operand<?>> theOperands = toOperands( aAlias );
		for ( Operand<?> eOperand : theOperands ) {
			requireValue( eOperand, aValue );
		}
		for ( Operand<?> eOperand : theOperands ) {
			setValue( eOperand, aValue );
		}
	}

	public CliSession withInitialValue( String aAlias, String aValue ) {
		final List<Operand<?>> theOperands = toOperands( aAlias );
		for ( Operand<?> eOperand : theOperands ) {
			requireValue( eOperand, aValue );
		}
		for ( Operand<?> eOperand : theOperands ) {
			// Null is validated but skipped, and putIfAbsent keeps any value already present;
			// returns this for chaining.
			if ( aValue != null ) {
				_values.putIfAbsent( eOperand, aValue );
			}
		}
		return this;
	}

	public void appendValue( Operand<?> aOperand, String aValue ) {
		requireArray( aOperand, aValue );
		final String thePrevious = _values.get( aOperand );
		// Array elements are joined by line breaks: previous "a" plus "b" stores "a\nb", while a
		// null or empty previous value stores just "b".
		setValue( aOperand, thePrevious == null || thePrevious.isEmpty() ? aValue : thePrevious + "\n" + aValue );
	}

	public void appendValue( String aAlias, String aValue ) {
		final List<Operand<?>> theOperands = toOperands( aAlias );
		for ( Operand<?> eOperand : theOperands ) {
			requireArray( eOperand, aValue );
		}
		for ( Operand<?> eOperand : theOperands ) {
			appendValue( eOperand, aValue );
		}
	}

	public void toggleAction( Operand<?> aAction ) {
		requireAction( aAction );
		// The model receives the live selection set and updates it in place.
		_syntaxModel.toggleAction( _selectedActions, aAction );
	}

	public void selectAction( Operand<?> aAction ) {
		requireAction( aAction );
		// Toggling only when absent means selecting never deselects an action that is already
		// chosen.
		if ( !_selectedActions.contains( aAction ) ) {
			_syntaxModel.toggleAction( _selectedActions, aAction );
		}
	}

	public void selectAction( String aName ) {
		selectAction( requireAction( aName ) );
	}

	public void deselectAction( Operand<?> aAction ) {
		requireAction( aAction );
		// Unlike selection, removal goes straight to the set without consulting the model.
		_selectedActions.remove( aAction );
	}

	public void deselectAction( String aName ) {
		deselectAction( requireAction( aName ) );
	}

	@Override
	public void clear() {
		_values.clear();
		_selectedActions.clear();
	}

	public String[] toArgs() {
		return _syntaxModel.toArgs( _selectedActions, _values );
	}

	public ArgsProbe probe() {
		return _argsParser.probeArgs( toArgs() );
	}

	public void execute( CliCommand aCommand, CliExecutionContext aContext ) throws Exception {
		Objects.requireNonNull( aCommand, "aCommand" );
		Objects.requireNonNull( aContext, "aContext" );
		final String[] theArgs = toArgs();
		// The arguments are probed afresh on each call, and the same array is handed to the
		// command.
		if ( !_argsParser.probeArgs( theArgs ).isExecutable() ) {
			throw new IllegalStateException( "The current command line arguments are not executable." );
		}
		aCommand.execute( theArgs, aContext );
	}

	private List<Operand<?>> toOperands( String aAlias ) {
		Objects.requireNonNull( aAlias, "aAlias" );
		final List<Operand<?>> theOperands = _syntaxModel.getOperands( aAlias );
		if ( theOperands.isEmpty() ) {
			throw new IllegalArgumentException( "Unknown operand alias <" + aAlias + ">." );
		}
		return theOperands;
	}

	private void requireValue( Operand<?> aOperand, String aValue ) {
		if ( !_syntaxModel.isValueOperand( aOperand ) ) {
			throw new IllegalArgumentException( "The operand is not an editable value of this session; use the action selection for value-less actions." );
		}
		// Flags accept only "true" or "false", in any letter case; null is allowed and means
		// removal.
		if ( aOperand instanceof Flag && aValue != null && !"true".equalsIgnoreCase( aValue ) && !"false".equalsIgnoreCase( aValue ) ) {
			throw new IllegalArgumentException( "A flag value must be true or false." );
		}
	}

	private void requireArray( Operand<?> aOperand, String aValue ) {
		requireValue( aOperand, aValue );
		Objects.requireNonNull( aValue, "aValue" );
		// Any line break is rejected because line breaks separate array elements in the stored
		// value.
		if ( !( aOperand instanceof ArrayOperand ) || aValue.matches( "(?s).*\\R.*" ) ) {
			throw new IllegalArgumentException( "Appending requires an array operand and a single-line value." );
		}
	}

	private Operand<?> requireAction( String aName ) {
		// A null result covers both an unknown name and an ambiguous one.
		final Operand<?> theAction = _syntaxModel.getAction( aName );
		if ( theAction == null ) {
			throw new IllegalArgumentException( "Unknown or ambiguous action <" + aName + ">." );
		}
		return theAction;
	}

	private void requireAction( Operand<?> aAction ) {
		if ( !_syntaxModel.isAction( aAction ) ) {
			throw new IllegalArgumentException( "The operand is not an action of this session." );
		}
	}
}
