/*
 * Lists the error codes of password text crypting, each built once in the constructor and handed
 * out by getCode.
 */
package org.zalmerel.security;

/**
 * The error codes of this package.
 */
public enum SecurityErrorCode {

	PASSWORD_TEXT_BASE64_INVALID("base64Invalid"),

	PASSWORD_TEXT_DECRYPTION_FAILED("decryptionFailed"),

	PASSWORD_TEXT_ENCRYPTION_FAILED("encryptionFailed"),

	PASSWORD_TEXT_FORMAT_UNSUPPORTED("formatUnsupported"),

	PASSWORD_TEXT_ITERATIONS_UNSUPPORTED("iterationsUnsupported"),

	PASSWORD_TEXT_PAYLOAD_TOO_SHORT("payloadTooShort");

	private final String _code;

	private SecurityErrorCode( String aName ) {
		// So PASSWORD_TEXT_BASE64_INVALID yields org.zalmerel.security.passwordText.base64Invalid.
		_code = "org.zalmerel.security.passwordText." + aName;
	}

	/**
	 * Gets the code.
	 * 
	 * @return The code.
	 */
	public String getCode() {
		return _code;
	}
}
