package org.zalmerel.cli;

import java.lang.reflect.Array;

/**
 * Repeats its {@link Operand} one or more times; the values form an array.
 *
 * @param <T> The type of the repeated value.
 */
public class ArrayOperand<T> extends Operand<T[]> {

	private final Operand<T> _operand;

	/**
	 * Constructs the array of the given operand (whose alias it takes).
	 * 
	 * @param aOperand The operand to repeat.
	 */
	@SuppressWarnings("unchecked")
	public ArrayOperand( Operand<T> aOperand ) {
		super( (Class<T[]>) Array.newInstance( aOperand.getType(), 0 ).getClass(), aOperand.getAlias(), aOperand.getDescription() );
		_operand = aOperand;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reset() {
		super.reset();
		_operand.reset();
	}

	Operand<T> getOperand() {
		return _operand;
	}
}
