package org.zalmerel.cli.ext.tui;

import org.zalmerel.cli.Flag;

/**
 * The flag "--tui".
 */
public class TuiFlag extends Flag {

	/**
	 * Constructs the flag "--tui" (alias "tui").
	 */
	public TuiFlag() {
		super( null, "tui", "tui", "Launches the TUI session." );
	}
}
