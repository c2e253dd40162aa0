package org.zalmerel.cli.ext.tui;

import com.googlecode.lanterna.TextColor;

/**
 * {@link TuiColorMetrics} copied from other color metrics.
 */
public class TuiColorConfiguration implements TuiColorMetrics {

	private final TextColor _foregroundColor;
	private final TextColor _backgroundColor;
	private final TextColor _accentColor;

	/**
	 * Copies the colors of the given color metrics.
	 *
	 * @param aColorMetrics The color metrics to copy.
	 */
	public TuiColorConfiguration( TuiColorMetrics aColorMetrics ) {
		_foregroundColor = aColorMetrics.getForegroundColor();
		_backgroundColor = aColorMetrics.getBackgroundColor();
		_accentColor = aColorMetrics.getAccentColor();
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
