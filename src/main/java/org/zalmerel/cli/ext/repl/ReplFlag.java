package org.zalmerel.cli.ext.repl;

import org.zalmerel.cli.Flag;

/**
 * The flag "--repl".
 */
public class ReplFlag extends Flag {

	/**
	 * Constructs the flag "--repl" (alias "repl").
	 */
	public ReplFlag() {
		super( null, "repl", "repl", "Launches the REPL session." );
	}
}
