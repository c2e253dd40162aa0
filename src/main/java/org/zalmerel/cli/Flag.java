package org.zalmerel.cli;

/**
 * An {@link Option} without a value: present means enabled.
 */
public class Flag extends Option<Boolean> {

	/**
	 * Constructs a flag.
	 * 
	 * @param aShortOption The short option (without prefix) or null.
	 * @param aLongOption The long option (without prefix) or null.
	 * @param aAlias The alias of the flag.
	 * @param aDescription The description for the help text.
	 */
	public Flag( Character aShortOption, String aLongOption, String aAlias, String aDescription ) {
		super( aShortOption, aLongOption, Boolean.class, aAlias, aDescription );
	}

	/**
	 * @return True when the flag was given.
	 */
	public boolean isEnabled() {
		return Boolean.TRUE.equals( getValue() );
	}
}
