package org.zalmerel.runtime;

/**
 * Where the value of an {@link Option} came from.
 */
public enum OptionValueSource {

	/** The value was set with the builder. */
	BUILDER,

	/** The value came from the option's system property. */
	SYSTEM_PROPERTY,

	/** The value came from the option's environment variable. */
	ENVIRONMENT_VARIABLE,

	/** The value is the option's default (which may be null). */
	DEFAULT
}
