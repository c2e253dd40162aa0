package org.zalmerel.cli;

import java.util.List;

import org.zalmerel.exception.ExceptionAccessor;

/**
 * The result of {@link ArgsParser#probeArgs(String...)}.
 */
public class ArgsProbe implements ExceptionAccessor<ArgsSyntaxException> {

	private final ArgsSyntaxException _exception;
	private final List<Operand<?>> _operands;

	ArgsProbe( ArgsSyntaxException aException, List<Operand<?>> aOperands ) {
		_exception = aException;
		_operands = List.copyOf( aOperands );
	}

	/**
	 * @return True when the args match the syntax.
	 */
	public boolean isExecutable() {
		return _exception == null;
	}

	/**
	 * @return The parse failure or null.
	 */
	@Override
	public ArgsSyntaxException getException() {
		return _exception;
	}

	/**
	 * @return The operands that got values (also for incomplete args).
	 */
	public List<Operand<?>> getOperands() {
		return _operands;
	}
}
