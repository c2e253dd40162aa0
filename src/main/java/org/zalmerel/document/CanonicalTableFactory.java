/*
 * Bridges the string-based marshal and unmarshal calls onto the stream-based fromMarshaled and
 * fromUnmarshaled methods that an implementation supplies. Strings are turned into bytes and back
 * with the charset named by the options' encoding. When the options are null, or the encoding is
 * null or blank, UTF-8 is used, so both directions agree on the charset for the same options.
 */
package org.zalmerel.document;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.zalmerel.exception.MarshalException;
import org.zalmerel.exception.UnmarshalException;
import org.zalmerel.factory.MarshalTypeFactory;
import org.zalmerel.factory.UnmarshalTypeFactory;
import org.zalmerel.struct.CanonicalTable;
import org.zalmerel.struct.ImmutableCanonicalTable;

/**
 * A canonical table factory is responsible for converting a marshaled
 * (external) representation of a {@link CanonicalTable} from
 * {@link InputStream} instances to a {@link CanonicalTable} (unmarshaled) and
 * vice versa.
 */
public interface CanonicalTableFactory extends UnmarshalTypeFactory.UnmarshalTypeFactoryComposite.ConfigurableUnmarshalTypeFactoryComposite<CanonicalTable, String, InputStream, CanonicalTableOptions>, MarshalTypeFactory.MarshalTypeFactoryComposite.ConfigurableMarshalTypeFactoryComposite<ImmutableCanonicalTable, String, InputStream, CanonicalTableOptions> {

	@Override
	default CanonicalTable toUnmarshaled( String aMarshaled ) throws UnmarshalException {
		return toUnmarshaled( aMarshaled, null );
	}

	@Override
	default CanonicalTable toUnmarshaled( String aMarshaled, CanonicalTableOptions aOptions ) throws UnmarshalException {
		try {
			// An unknown or malformed encoding name makes Charset.forName throw an
			// IllegalArgumentException, which this catch turns into an UnmarshalException. An
			// IllegalArgumentException raised inside fromMarshaled is reported the same way.
			return fromMarshaled( new ByteArrayInputStream( aMarshaled.getBytes( toCharset( aOptions ) ) ), aOptions );
		} catch ( IllegalArgumentException e ) {
			throw new UnmarshalException( "Unsupported document encoding!", e );
		}
	}

	@Override
	default String toMarshaled( ImmutableCanonicalTable aUnmarshaled, CanonicalTableOptions aOptions ) throws MarshalException {
		// The try-with-resources closes the stream from fromUnmarshaled after all of its bytes are
		// read. An unknown encoding, a failing read and a failing close all surface as a
		// MarshalException.
		try ( InputStream theExternalRepresentation = fromUnmarshaled( aUnmarshaled, aOptions ) ) {
			return new String( theExternalRepresentation.readAllBytes(), toCharset( aOptions ) );
		} catch ( IllegalArgumentException | IOException e ) {
			throw new MarshalException( "Unable to marshal the canonical table!", e );
		}
	}

	@Override
	default String toMarshaled( ImmutableCanonicalTable aUnmarshaled ) throws MarshalException {
		return toMarshaled( aUnmarshaled, null );
	}

	private static Charset toCharset( CanonicalTableOptions aOptions ) {
		final String theEncoding = aOptions != null ? aOptions.getEncoding() : null;
		return theEncoding != null && !theEncoding.isBlank() ? Charset.forName( theEncoding ) : StandardCharsets.UTF_8;
	}

}
