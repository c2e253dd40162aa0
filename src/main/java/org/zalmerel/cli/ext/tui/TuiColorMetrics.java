package org.zalmerel.cli.ext.tui;

import com.googlecode.lanterna.TextColor;

/**
 * The colors of the text UI window form.
 */
public interface TuiColorMetrics {

	/**
	 * Returns the color of the text.
	 *
	 * @return The foreground color.
	 */
	TextColor getForegroundColor();

	/**
	 * Returns the color behind the text.
	 *
	 * @return The background color.
	 */
	TextColor getBackgroundColor();

	/**
	 * Returns the color behind the focused component (e.g. a button).
	 *
	 * @return The accent color.
	 */
	TextColor getAccentColor();
}
