package org.zalmerel.document;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.zalmerel.struct.CanonicalTable;

/**
 * Provides convenience functions for implementing {@link CanonicalTableFactory}
 * instances: Properties whose keys end with one of the attribute suffixes
 * {@code this}, {@code .} and {@code _} (optionally prefixed with the
 * annotator) are merged into their associated property in case that property
 * is empty (instead of being kept as separate properties).
 */
public abstract class AbstractCanonicalTableFactory implements CanonicalTableFactory {

	// /////////////////////////////////////////////////////////////////////////
	// STATIC:
	// /////////////////////////////////////////////////////////////////////////

	static final String INDEX_ATTRIBUTE = "index";
	static final String[] THIS_ATTRIBUTES = { "this", ".", "_" };

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * The implicit property is the parenting element's key whose syntax is the
	 * key without the delimiter, the optional annotator and one of the
	 * {@link #THIS_ATTRIBUTES}. A non-empty value of such a key is moved to its
	 * parenting key in case the parenting key has no (or an empty) value.
	 * 
	 * @param aProperties The properties which are to be adjusted.
	 */
	protected void postProcess( CanonicalTable aProperties ) {
		final Set<String> theKeys = new HashSet<>( aProperties.keySet() );
		for ( String ePrefix : new String[] { "", aProperties.getAnnotator() + "" }) {
			for ( String eAttribute : THIS_ATTRIBUTES ) {
				final String theAttributeSuffix = aProperties.getDelimiter() + ePrefix + eAttribute;
				for ( String eKey : theKeys ) {
					if ( eKey.endsWith( theAttributeSuffix ) ) {
						final String eValue = aProperties.get( eKey );
						if ( eValue != null && eValue.length() != 0 ) {
							final String ePropertyKey = eKey.substring( 0, eKey.length() - theAttributeSuffix.length() );
							final String ePropertyValue = aProperties.get( ePropertyKey );
							if ( ePropertyValue == null || ePropertyValue.length() == 0 ) {
								aProperties.put( ePropertyKey, eValue );
								aProperties.remove( eKey );
							}
						}
					}
				}
			}
		}
	}

	/**
	 * In-memory convenience.
	 * 
	 * @param aString The string to be held as stream.
	 * @param aOptions Document processing options.
	 * 
	 * @return The converted stream.
	 */
	protected InputStream toInputStream( String aString, CanonicalTableOptions aOptions ) {
		return new ByteArrayInputStream( aString.getBytes( toCharset( aOptions ) ) );
	}

	/**
	 * Wraps the supplied stream so callers cannot close the provider's
	 * underlying stream.
	 * 
	 * @param aInputStream The supplied external stream.
	 * 
	 * @return A stream whose close operation is a no-op.
	 */
	protected static InputStream toNonClosingInputStream( InputStream aInputStream ) {
		return new NonClosingInputStream( aInputStream );
	}

	/**
	 * Wraps the supplied reader so the consumed length stays bounded.
	 * 
	 * @param aReader The supplied external reader.
	 * @param aLengthLimit The maximum number of accepted input units.
	 * 
	 * @return A reader which enforces the supplied length.
	 */
	protected static Reader toBoundedReader( Reader aReader, long aLengthLimit ) {
		return new BoundedReader( aReader, aLengthLimit );
	}

	/**
	 * Extracts the character set to be used from the given options.
	 * 
	 * @param aOptions The options to derive the character set from.
	 * 
	 * @return The character set to be used.
	 */
	protected Charset toCharset( CanonicalTableOptions aOptions ) {
		final String theEncoding = aOptions != null ? aOptions.getEncoding() : null;
		return theEncoding != null && !theEncoding.isBlank() ? Charset.forName( theEncoding ) : StandardCharsets.UTF_8;
	}

	/**
	 * An input stream which ignores close requests.
	 */
	private static final class NonClosingInputStream extends FilterInputStream {

		private NonClosingInputStream( InputStream aInputStream ) {
			super( aInputStream );
		}

		@Override
		public void close() {}
	}

	/**
	 * A reader which enforces an upper limit on the consumed document length.
	 */
	private static final class BoundedReader extends FilterReader {
		private final long _lengthLimit;
		private long _length;

		private BoundedReader( Reader aReader, long aLengthLimit ) {
			super( aReader );
			_lengthLimit = aLengthLimit;
		}

		@Override
		public int read() throws IOException {
			final int theValue = super.read();
			if ( theValue != -1 ) {
				validateLength( 1 );
			}
			return theValue;
		}

		@Override
		public int read( char[] aBuffer, int aOffset, int aLength ) throws IOException {
			final int theLength = super.read( aBuffer, aOffset, aLength );
			if ( theLength > 0 ) {
				validateLength( theLength );
			}
			return theLength;
		}

		private void validateLength( int aLength ) throws IOException {
			_length += aLength;
			if ( _length > _lengthLimit ) {
				throw new IOException( "The document exceeds the configured length limit of <" + _lengthLimit + "> characters!" );
			}
		}
	}
}
