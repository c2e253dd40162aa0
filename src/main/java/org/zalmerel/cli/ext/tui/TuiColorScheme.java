/*
 * Supplies fixed color sets for the text UI form as enum constants, each holding a foreground,
 * background and accent TextColor that its getters hand out unchanged.
 */
package org.zalmerel.cli.ext.tui;

import com.googlecode.lanterna.TextColor;

/**
 * Predefined {@link TuiColorMetrics}.
 */
public enum TuiColorScheme implements TuiColorMetrics {

	/**
	 * Black on white with a blue accent.
	 */
	DEFAULT(TextColor.ANSI.BLACK, TextColor.ANSI.WHITE, TextColor.ANSI.BLUE);

	private final TextColor _foregroundColor;
	private final TextColor _backgroundColor;
	private final TextColor _accentColor;

	/**
	 * Arguments come in the order foreground, background, accent, so DEFAULT is black text on
	 * white with a blue accent.
	 */
	private TuiColorScheme( TextColor aForegroundColor, TextColor aBackgroundColor, TextColor aAccentColor ) {
		_foregroundColor = aForegroundColor;
		_backgroundColor = aBackgroundColor;
		_accentColor = aAccentColor;
	}

	/** {@inheritDoc} */
	@Override
	public TextColor getForegroundColor() {
		return _foregroundColor;
	}

	/** {@inheritDoc} */
	@Override
	public TextColor getBackgroundColor() {
		return _backgroundColor;
	}

	/** {@inheritDoc} */
	@Override
	public TextColor getAccentColor() {
		return _accentColor;
	}
}
