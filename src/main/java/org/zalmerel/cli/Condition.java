package org.zalmerel.cli;

import java.util.ArrayList;
import java.util.List;

/**
 * Combines {@link Term}s by a {@link Kind}.
 */
public class Condition implements Term {

	/**
	 * How the children are combined.
	 */
	public enum Kind {
		/** All children. */
		REQUIRED,
		/** Each child optional. */
		ANY,
		/** At least one child. */
		OR,
		/** Exactly one child. */
		XOR
	}

	private final Kind _kind;
	private final Term[] _children;

	/**
	 * Constructs a condition.
	 * 
	 * @param aKind The kind of the condition.
	 * @param aChildren The combined terms.
	 */
	public Condition( Kind aKind, Term... aChildren ) {
		_kind = aKind;
		_children = aChildren != null ? aChildren : new Term[0];
	}

	/**
	 * @return All operands below this condition, depth first.
	 */
	public Operand<?>[] toOperands() {
		final List<Operand<?>> theOperands = new ArrayList<>();
		for ( Term eChild : _children ) {
			if ( eChild instanceof Condition theCondition ) {
				theOperands.addAll( List.of( theCondition.toOperands() ) );
			}
			else if ( eChild instanceof Operand<?> theOperand ) {
				theOperands.add( theOperand );
			}
		}
		return theOperands.toArray( Operand<?>[]::new );
	}

	/**
	 * @param <T> The operand type.
	 * @param aType The operand type.
	 * 
	 * @return The first operand of the type below this condition, else null.
	 */
	public <T extends Operand<?>> T toOperand( Class<T> aType ) {
		for ( Operand<?> eOperand : toOperands() ) {
			if ( aType.isInstance( eOperand ) ) {
				return aType.cast( eOperand );
			}
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reset() {
		for ( Term eChild : _children ) {
			eChild.reset();
		}
	}

	Kind getKind() {
		return _kind;
	}

	Term[] getChildren() {
		return _children;
	}
}
