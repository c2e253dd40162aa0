package org.zalmerel.security;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.zalmerel.mixin.Disposable;

/**
 * An {@link InputStream} which delegates every byte read from the decorated
 * {@link InputStream} for decryption to the enclosed {@link Decrypter}
 * instance and hands out the decrypted bytes. The enclosed {@link Decrypter}
 * must preserve the number of bytes processed.
 */
public class DecryptionInputStream extends InputStream implements Disposable {

	// /////////////////////////////////////////////////////////////////////////
	// MEMBERS:
	// /////////////////////////////////////////////////////////////////////////

	private InputStream _inputStream;
	private Decrypter<byte[], byte[], DecryptionException> _decrypter;

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a {@link DecryptionInputStream} with the given
	 * {@link Decrypter}.
	 * 
	 * @param aInputStream The {@link InputStream} to be decorated for
	 *        decryption.
	 * @param aDecrypter The {@link Decrypter} to be used for decryption.
	 */
	public DecryptionInputStream( InputStream aInputStream, Decrypter<byte[], byte[], DecryptionException> aDecrypter ) {
		// Both collaborators are required; a null field later means only that the stream was
		// closed or disposed.
		_inputStream = Objects.requireNonNull( aInputStream, "Input stream must not be null!" );
		_decrypter = Objects.requireNonNull( aDecrypter, "Decrypter must not be null!" );
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int available( ) throws IOException {
		// Reports the underlying stream's count, which equals the decrypted count only because the
		// decrypter must keep lengths equal; throws once closed.
		return getInputStream( ).available( );
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Mark/Reset is not supported, so this method does nothing.
	 */
	@Override
	public void mark( int aReadlimit ) {}

	/**
	 * {@inheritDoc}
	 * 
	 * @return Always returns false as actually mark/reset is not supported.
	 */
	@Override
	public boolean markSupported( ) {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int read( ) throws IOException {
		final byte[] buffer = new byte[1];
		// Masks to 0..255 so a read byte 0xFF yields 255 rather than the end-of-stream value -1.
		return ( read( buffer, 0, 1 ) == -1 ? -1 : ( buffer[0] & 0xFF ) );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int read( byte[] b ) throws IOException {
		return read( b, 0, b.length );
	}

	/**
	 * Tries to read the given number of bytes, decrypts the bytes in place and
	 * returns the number of bytes read. Fails in case the decrypter does not
	 * preserve the number of bytes processed.
	 */
	@Override
	public int read( byte[] b, int off, int len ) throws IOException {
		// Rejects a negative or out-of-range offset and length before touching the delegate; a
		// zero length returns 0 without reading.
		Objects.checkFromIndexSize( off, len, b.length );
		if ( len == 0 ) {
			return 0;
		}
		try {
			int theRead = getInputStream( ).read( b, off, len );
			if ( theRead == -1 ) {
				return -1;
			}
			// Only the bytes actually read are decrypted, in place in the caller's array; a short
			// read of 3 out of 8 decrypts just those 3.
			int theDecrypted = getDecrypter( ).decrypt( b, off, theRead );
			// A changed length would leave the caller's byte count wrong, so it is reported as an
			// I/O failure.
			if ( theDecrypted != theRead ) {
				throw new IOException( "The decrypter must preserve the number of bytes processed (read <" + theRead + ">, decrypted <" + theDecrypted + ">)!" );
			}
			return theRead;
		}
		catch ( DecryptionException e ) {
			throw new IOException( "Unable to decrypt the bytes read!", e );
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Mark/Reset is not supported, so this method always fails.
	 */
	@Override
	public void reset( ) throws IOException {
		throw new IOException( "Mark and reset are not supported by this decryption stream!" );
	}

	/**
	 * Skips the given number of bytes by reading (and decrypting) them.
	 * 
	 * @return The number of bytes actually skipped.
	 */
	@Override
	public long skip( long aCount ) throws IOException {
		if ( aCount <= 0L ) {
			return 0L;
		}
		// Reads through this stream instead of skipping the underlying one, so every skipped byte
		// passes the decrypter; the 8192 cap also keeps the int cast in range.
		final byte[] buffer = new byte[( int ) Math.min( 8192L, aCount )];
		long theSkipped = 0L;
		while ( theSkipped < aCount ) {
			final int theRead = read( buffer, 0, ( int ) Math.min( buffer.length, aCount - theSkipped ) );
			// Ends at end of stream; a zero result also ends the loop so it cannot spin.
			if ( theRead <= 0 ) {
				break;
			}
			theSkipped += theRead;
		}
		return theSkipped;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void close( ) throws IOException {
		IOException theException = null;

		// Fields are cleared before disposing and closing, so a second close does nothing and
		// later reads fail as closed.
		final Disposable theDecrypter = _decrypter;
		_decrypter = null;
		if ( theDecrypter != null ) {
			try {
				theDecrypter.dispose( );
			}
			catch ( RuntimeException e ) {
				// The underlying stream is still closed after this; its own failure is attached as
				// suppressed.
				theException = new IOException( "Unable to dispose the decrypter!", e );
			}
		}

		final InputStream theInputStream = _inputStream;
		_inputStream = null;
		if ( theInputStream != null ) {
			try {
				theInputStream.close( );
			}
			catch ( IOException e ) {
				theException = append( theException, e );
			}
		}

		if ( theException != null ) {
			throw theException;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose( ) {
		final Disposable theDecrypter = _decrypter;
		if ( theDecrypter != null ) {
			try {
				theDecrypter.dispose( );
			}
			catch ( Exception ignore ) {}
			_decrypter = null;
		}

		final InputStream theInputStream = _inputStream;
		if ( theInputStream != null ) {
			try {
				theInputStream.close( );
			}
			catch ( IOException ignore ) {}
			_inputStream = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString( ) {
		return getClass( ).getSimpleName( ) + " [inputStream=" + _inputStream + ", decrypter=" + _decrypter + "]";
	}

	// /////////////////////////////////////////////////////////////////////////
	// PRIVATE:
	// /////////////////////////////////////////////////////////////////////////

	private InputStream getInputStream( ) throws IOException {
		if ( _inputStream == null ) {
			throw new IOException( "The decryption stream is closed!" );
		}
		return _inputStream;
	}

	private Decrypter<byte[], byte[], DecryptionException> getDecrypter( ) throws IOException {
		if ( _decrypter == null ) {
			throw new IOException( "The decryption stream is closed!" );
		}
		return _decrypter;
	}

	private static IOException append( IOException aException, IOException aSuppressed ) {
		if ( aException == null ) {
			return aSuppressed;
		}
		aException.addSuppressed( aSuppressed );
		return aException;
	}
}
