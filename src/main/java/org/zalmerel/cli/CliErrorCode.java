package org.zalmerel.cli;

import org.zalmerel.mixin.CodeAccessor;

/**
 * Enumeration for the error codes used by the CLI framework.
 */
public enum CliErrorCode implements CodeAccessor<String> {

	/** Ambiguous syntax branches. */
	AMBIGUOUS_SYNTAX_BRANCHES("org.zalmerel.cli.syntax.ambiguousBranches"),

	/** An any sub-branch could not be matched. */
	ANY_SYNTAX_BRANCH_MISMATCH("org.zalmerel.cli.syntax.anyBranchMismatch"),

	/** The argument type does not support cloning. */
	ARGUMENT_CLONE_UNSUPPORTED("org.zalmerel.cli.argument.cloneUnsupported"),

	/** Boolean value conversion failed. */
	ARGUMENT_CONVERSION_BOOLEAN("org.zalmerel.cli.argument.conversion.boolean"),

	/** Character value conversion failed. */
	ARGUMENT_CONVERSION_CHARACTER("org.zalmerel.cli.argument.conversion.character"),

	/** Double value conversion failed. */
	ARGUMENT_CONVERSION_DOUBLE("org.zalmerel.cli.argument.conversion.double"),

	/** Enum value conversion failed. */
	ARGUMENT_CONVERSION_ENUM("org.zalmerel.cli.argument.conversion.enum"),

	/** Float value conversion failed. */
	ARGUMENT_CONVERSION_FLOAT("org.zalmerel.cli.argument.conversion.float"),

	/** Integer value conversion failed. */
	ARGUMENT_CONVERSION_INTEGER("org.zalmerel.cli.argument.conversion.integer"),

	/** Long value conversion failed. */
	ARGUMENT_CONVERSION_LONG("org.zalmerel.cli.argument.conversion.long"),

	/** Path value conversion failed. */
	ARGUMENT_CONVERSION_PATH("org.zalmerel.cli.argument.conversion.path"),

	/** An argument could not be matched. */
	ARGUMENT_NOT_MATCHED("org.zalmerel.cli.argument.notMatched"),

	/** One or more arguments are not expected in the current syntax. */
	ARGUMENTS_NOT_EXPECTED("org.zalmerel.cli.arguments.notExpected"),

	/** Argument parsing failed. */
	ARGUMENTS_PARSE_FAILED("org.zalmerel.cli.arguments.parseFailed"),

	/** One or more arguments are unknown. */
	ARGUMENTS_UNKNOWN("org.zalmerel.cli.arguments.unknown"),

	/** Heuristic: an unknown argument. */
	HEURISTIC_ARGUMENT_UNKNOWN("org.zalmerel.cli.heuristic.argument.unknown"),

	/** Heuristic: unknown arguments. */
	HEURISTIC_ARGUMENTS_UNKNOWN("org.zalmerel.cli.heuristic.arguments.unknown"),

	/** Heuristic: a duplicate long option. */
	HEURISTIC_LONG_OPTION_DUPLICATE("org.zalmerel.cli.heuristic.option.longDuplicate"),

	/** Heuristic: a missing operation. */
	HEURISTIC_OPERATION_MISSING("org.zalmerel.cli.heuristic.operation.missing"),

	/** Heuristic: a duplicate alternative option. */
	HEURISTIC_OPTION_ALTERNATIVE_DUPLICATE("org.zalmerel.cli.heuristic.option.alternativeDuplicate"),

	/** Heuristic: an alternative option is missing. */
	HEURISTIC_OPTION_ALTERNATIVE_MISSING("org.zalmerel.cli.heuristic.option.alternativeMissing"),

	/** Heuristic: a duplicate option. */
	HEURISTIC_OPTION_DUPLICATE("org.zalmerel.cli.heuristic.option.duplicate"),

	/** Heuristic: an option is missing. */
	HEURISTIC_OPTION_MISSING("org.zalmerel.cli.heuristic.option.missing"),

	/** Heuristic: a possible cause summary. */
	HEURISTIC_POSSIBLE_CAUSE("org.zalmerel.cli.heuristic.possibleCause"),

	/** A long option is missing. */
	LONG_OPTION_MISSING("org.zalmerel.cli.option.long.missing"),

	/** The value for a long option is missing. */
	MISSING_LONG_OPTION_VALUE("org.zalmerel.cli.option.long.missingValue"),

	/** A value was expected for an operation option. */
	MISSING_OPERATION_VALUE("org.zalmerel.cli.operation.missingValue"),

	/** A value was expected for an option. */
	MISSING_OPTION_VALUE("org.zalmerel.cli.option.missingValue"),

	/** An operation is missing. */
	OPERATION_MISSING("org.zalmerel.cli.operation.missing"),

	/** No alternative of an alternative group could be matched. */
	OPTION_ALTERNATIVE_MISSING("org.zalmerel.cli.option.alternativeMissing"),

	/** An option is missing. */
	OPTION_MISSING("org.zalmerel.cli.option.missing"),

	/** No alternative of an "or" branch could be matched. */
	OR_SYNTAX_BRANCH_MISMATCH("org.zalmerel.cli.syntax.orBranchMismatch"),

	/** A required sub-branch could not be matched. */
	REQUIRED_SYNTAX_BRANCH_MISMATCH("org.zalmerel.cli.syntax.requiredBranchMismatch"),

	/** A superfluous argument was provided. */
	SUPERFLUOUS_ARGUMENT("org.zalmerel.cli.argument.superfluous"),

	/** Superfluous arguments were provided. */
	SUPERFLUOUS_ARGUMENTS("org.zalmerel.cli.arguments.superfluous"),

	/** More than one alternative of a "xor" branch could be matched. */
	XOR_SYNTAX_BRANCH_AMBIGUITY("org.zalmerel.cli.syntax.xorBranchAmbiguity"),

	/** No alternative of a "xor" branch could be matched. */
	XOR_SYNTAX_BRANCH_MISMATCH("org.zalmerel.cli.syntax.xorBranchMismatch");

	private final String code;

	private CliErrorCode(String aCode) {
		code = aCode;
	}

	@Override
	public String getCode() {
		return code;
	}
}
