package org.zalmerel.cli.ext.gui;

import org.zalmerel.cli.Flag;

/**
 * The flag "--gui".
 */
public class GuiFlag extends Flag {

	/**
	 * Constructs the flag "--gui" (alias "gui").
	 */
	public GuiFlag() {
		super( null, "gui", "gui", "Launches the GUI session." );
	}
}
