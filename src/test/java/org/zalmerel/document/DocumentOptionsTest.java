/*
 * Checks how DocumentOptions and CanonicalTableOptions resolve each setting and record where a
 * value came from. A builder value is used unless a system property overrides it, and an unset
 * option falls back to its default. A limit that is out of range is refused only when its getter
 * is called, not when the options are built.
 */
package org.zalmerel.document;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.zalmerel.runtime.OptionResolution;
import org.zalmerel.runtime.OptionValueSource;
import org.zalmerel.runtime.SystemProperty;

class DocumentOptionsTest {

	@Test
	void testBuilderValuesAndDefaults() {
		final DocumentOptions theOptions = DocumentOptions.builder().withEncoding( "UTF-16" ).withArrayIndex( false ).build();
		assertEquals( "UTF-16", theOptions.getEncoding() );
		assertEquals( new OptionResolution<>( "UTF-16", OptionValueSource.BUILDER ), theOptions.resolve( DocumentOptions.DOCUMENT_ENCODING ) );
		assertEquals( new OptionResolution<>( false, OptionValueSource.BUILDER ), theOptions.resolve( DocumentOptions.DOCUMENT_ARRAY_INDEX ) );
		// The length limit was not set, so the default is used and its source is DEFAULT.
		assertEquals( new OptionResolution<>( DocumentOptions.DEFAULT_DOCUMENT_LENGTH_LIMIT, OptionValueSource.DEFAULT ), theOptions.resolve( DocumentOptions.DOCUMENT_LENGTH_LIMIT ) );
		// No comment is configured, so the fallback passed to getCommentOr is returned.
		assertEquals( "#", theOptions.getCommentOr( "#" ) );
		assertFalse( theOptions.isDuplicateKeysAllowed() );
		// The expected environment variable name is the upper-case, underscore-separated form.
		assertEquals( "ORG_ZALMEREL_DOCUMENT_ARRAY_INDEX", DocumentOptions.DOCUMENT_ARRAY_INDEX.getEnvironmentVariableName() );
		assertEquals( ':', CanonicalTableOptions.builder().withDelimiter( ':' ).build().getDelimiter() );
		// Without withDelimiter, the canonical table delimiter is '/'.
		assertEquals( '/', CanonicalTableOptions.builder().build().getDelimiter() );
	}

	@Test
	void testSystemPropertyWins() {
		// The system property holds "true" while the builder says false, and the property wins.
		System.setProperty( SystemProperty.DOCUMENT_ARRAY_INDEX.getKey(), "true" );
		try {
			final DocumentOptions theOptions = DocumentOptions.builder().withArrayIndex( false ).build();
			assertTrue( theOptions.hasArrayIndex() );
			assertEquals( new OptionResolution<>( true, OptionValueSource.SYSTEM_PROPERTY ), theOptions.resolve( DocumentOptions.DOCUMENT_ARRAY_INDEX ) );
		}
		finally {
			// Clearing the property in finally keeps it from reaching other tests that build
			// options in the same JVM.
			System.clearProperty( SystemProperty.DOCUMENT_ARRAY_INDEX.getKey() );
		}
	}

	@Test
	void testNegativeLimitRefused() {
		// build accepts -1 and 0, so validation must happen later, when the values are read.
		final DocumentOptions theOptions = DocumentOptions.builder().withDocumentLengthLimit( -1 ).withNestingDepthLimit( 0 ).build();
		assertEquals( "The document option \"document.length.limit\" must not be negative!", assertThrows( IllegalArgumentException.class, theOptions::getDocumentLengthLimit ).getMessage() );
		// A nesting depth limit of zero is accepted, because only negative limits are refused.
		assertEquals( 0, theOptions.getNestingDepthLimit() );
	}
}
