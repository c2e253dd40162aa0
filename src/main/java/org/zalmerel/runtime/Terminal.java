package org.zalmerel.runtime;

/**
 * Facts about the terminal the application runs in.
 */
public final class Terminal {

	private static final int DEFAULT_WIDTH = 80;

	private Terminal() {}

	/**
	 * Queries whether the output goes to an interactive console.
	 *
	 * @return True when a console is attached.
	 */
	public static boolean isConsoleOutput() {
		return System.console() != null;
	}

	/**
	 * Returns the line break of the platform.
	 *
	 * @return The line break.
	 */
	public static String getLineBreak() {
		return System.lineSeparator();
	}

	/**
	 * Returns the terminal width in columns: the <code>COLUMNS</code>
	 * environment variable when it holds a positive number, else 80.
	 *
	 * @return The terminal width.
	 */
	public static int getTerminalWidth() {
		final String theColumns = System.getenv( "COLUMNS" );
		if ( theColumns != null && theColumns.trim().matches( "[0-9]{1,5}" ) ) {
			final int theWidth = Integer.parseInt( theColumns.trim() );
			if ( theWidth > 0 ) {
				return theWidth;
			}
		}
		return DEFAULT_WIDTH;
	}
}
