/*
 * Extends the shared document options with two path settings: the delimiter used to write
 * canonical table paths and the set of delimiters accepted when reading them. Both options are
 * handed to the parent constructor along with the shared ones. The builder stores a copy of any
 * delimiter array, and getDelimiters returns a copy of a stored array, so callers cannot change
 * the stored value through those arrays.
 */
package org.zalmerel.document;

import org.zalmerel.mixin.DelimiterAccessor;
import org.zalmerel.mixin.DelimitersAccessor;
import org.zalmerel.runtime.Option;
import org.zalmerel.struct.ImmutablePathTable;

/**
 * Format-neutral options shared by canonical-table-based document factories.
 */
public class CanonicalTableOptions extends DocumentOptions implements DelimiterAccessor, DelimitersAccessor {

	private static final long serialVersionUID = 1L;

	public static final Option<Character> DOCUMENT_PATH_DELIMITER = new Option<>( "document.path.delimiter", Character.class, "The path delimiter used for canonical table paths." );
	public static final Option<char[]> DOCUMENT_PATH_DELIMITERS = new Option<>( "document.path.delimiters", char[].class, "The accepted delimiters when reading canonical table paths." );

	protected CanonicalTableOptions( Builder aBuilder ) {
		super( aBuilder, DOCUMENT_PATH_DELIMITER, DOCUMENT_PATH_DELIMITERS );
	}

	@Override
	public char getDelimiter() {
		// Without a configured delimiter, the default of ImmutablePathTable is used.
		return getDelimiterOr( ImmutablePathTable.DELIMITER );
	}

	public char getDelimiterOr( char aDelimiterDefault ) {
		return getOr( DOCUMENT_PATH_DELIMITER, aDelimiterDefault );
	}

	@Override
	public char[] getDelimiters() {
		// Reads the raw value by name rather than through the typed option, so a String value is
		// accepted alongside a char array; for example "/." yields {'/', '.'}. Any other type, or
		// no value, yields null, which lets getDelimitersOr fall back to its default.
		final Object theDelimiters = get( DOCUMENT_PATH_DELIMITERS.getName() );
		if ( theDelimiters instanceof char[] theChars ) {
			return theChars.clone();
		}
		return theDelimiters instanceof String theString ? theString.toCharArray() : null;
	}

	public char[] getDelimitersOr( char[] aDelimitersDefault ) {
		final char[] theDelimiters = getDelimiters();
		return theDelimiters != null ? theDelimiters : aDelimitersDefault;
	}

	public static CanonicalTableOptions.Builder builder() {
		return new CanonicalTableOptions.Builder();
	}

	public static class Builder extends DocumentOptions.Builder<CanonicalTableOptions.Builder> implements DelimiterAccessor.DelimiterBuilder<Builder>, DelimitersAccessor.DelimitersBuilder<Builder> {

		@Override
		public Builder withDelimiter( char aDelimiter ) {
			withProperty( DOCUMENT_PATH_DELIMITER, aDelimiter );
			return this;
		}
		
		@Override
		public Builder withDelimiters(char... aDelimiters) {
			withProperty( DOCUMENT_PATH_DELIMITERS, aDelimiters != null ? aDelimiters.clone() : null );
			return this;
		}

		@Override
		public CanonicalTableOptions build() {
			return new CanonicalTableOptions( this );
		}
	}
}
