package org.zalmerel.cli;

/**
 * Creates the command line forms of an {@link Option}.
 */
public interface Optionable {

	/**
	 * @param aOption The option.
	 * 
	 * @return Its short and long forms (those it has) with their prefixes.
	 */
	String[] toOptions( Option<?> aOption );
}
