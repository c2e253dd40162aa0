package org.zalmerel.archetype;

/**
 * CLI runner specialization which renders only the application header as its
 * banner.
 */
public class AppHelper extends CliHelper {

	AppHelper( AbstractCliBuilder<?, ?> aBuilder ) {
		super( aBuilder );
	}

	@Override
	protected void printBanner() {
		// Prints only the header from the application properties, replacing the inherited banner.
		_properties.printHeader();
	}

	/**
	 * Returns a new {@link AppHelper} builder.
	 *
	 * @return The {@link AppHelper} builder.
	 */
	public static AppHelper.Builder builder() {
		return new AppHelper.Builder();
	}

	/**
	 * Builder for the {@link AppHelper}. The banner font falls back to the
	 * default when no palette is configured.
	 */
	public static class Builder extends CliHelper.Builder<AppHelper.Builder> {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public AppHelper build() {
			// A palette set on the builder is kept; otherwise the default palette is filled in
			// before the helper reads the builder.
			if ( bannerFontPalette == null ) {
				bannerFontPalette = CliHelper.DEFAULT_BANNER_FONT_PALETTE.getPalette();
			}
			return new AppHelper( this );
		}
	}
}
