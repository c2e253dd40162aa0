package org.zalmerel.cli.ext.tui;

/**
 * Provides access to the {@link TuiColorMetrics} property.
 */
public interface TuiColorMetricsAccessor {

	/**
	 * Retrieves the color metrics.
	 *
	 * @return The color metrics.
	 */
	TuiColorMetrics getColorMetrics();

	/**
	 * Provides a builder method for the color metrics property.
	 *
	 * @param <B> The builder type returned for chaining.
	 */
	public interface TuiColorMetricsBuilder<B extends TuiColorMetricsBuilder<B>> {

		/**
		 * Sets the color metrics.
		 *
		 * @param aColorMetrics The color metrics to be set.
		 *
		 * @return This builder for chaining.
		 */
		B withColorMetrics( TuiColorMetrics aColorMetrics );
	}
}
