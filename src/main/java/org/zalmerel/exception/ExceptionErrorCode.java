/*
 * Lists the fixed string codes that the exception classes report from getErrorCode. When an
 * exception is created without an explicit error code, its getErrorCode falls back to one of these
 * constants.
 */
package org.zalmerel.exception;

/**
 * The error codes identifying the exceptions of this package.
 */
public enum ExceptionErrorCode {

	// ---------------------------------------------------------------------------------------------
	// ENUMERATION:
	// ---------------------------------------------------------------------------------------------

	DISPOSED("org.zalmerel.exception.disposed"),

	INTEGRITY_VIOLATION("org.zalmerel.exception.integrityViolation"),

	LOCKED("org.zalmerel.exception.locked"),

	/**
	 * MarshalException reports this code when it was given no error code.
	 */
	MARSHAL_FAILED("org.zalmerel.exception.marshal.failed"),

	TIMEOUT("org.zalmerel.exception.timeout"),

	/**
	 * BugException returns this code for an UnhandledEnumBugException that has no explicit code,
	 * and UNHANDLED_VALUE for an UnhandledValueBugException.
	 */
	UNHANDLED_ENUM("org.zalmerel.exception.unhandledEnum"),

	UNHANDLED_VALUE("org.zalmerel.exception.unhandledValue"),

	UNMARSHAL_FAILED("org.zalmerel.exception.unmarshal.failed"),

	VERIFICATION_FAILED("org.zalmerel.exception.verification.failed"),

	VETOED("org.zalmerel.exception.vetoed"),

	/**
	 * The lone semicolon ends the constant list, so every constant line can end with a comma.
	 */
	;

	// ---------------------------------------------------------------------------------------------
	// MEMBERS:
	// ---------------------------------------------------------------------------------------------

	private final String _code;

	// ---------------------------------------------------------------------------------------------
	// CONSTRUCTORS:
	// ---------------------------------------------------------------------------------------------

	/**
	 * Instantiates a new error code.
	 * 
	 * @param aIdentifier the code identifying the error
	 */
	private ExceptionErrorCode( String aIdentifier ) {
		// This identifier is returned unchanged by getCode.
		_code = aIdentifier;
	}

	// ---------------------------------------------------------------------------------------------
	// METHODS:
	// ---------------------------------------------------------------------------------------------

	/**
	 * Gets the code.
	 * 
	 * @return the code
	 */
	public String getCode() {
		return _code;
	}
}
