/*
 * Wraps an output stream so that every written byte range is run through a byte-array encrypter
 * before being forwarded. All write overloads end in write(byte[], int, int), which encrypts into
 * a fresh buffer and rejects encrypters that change the byte count. close disposes the encrypter,
 * then flushes and closes the wrapped stream, reporting failures; dispose does the same but
 * ignores every error. Afterwards both fields are null, so the accessors throw IOException.
 */
package org.zalmerel.security;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import org.zalmerel.mixin.Disposable;

/**
 * An {@link OutputStream} which delegates every received bytes for encryption
 * to enclosed {@link Encrypter} instance and forwards the encrypted bytes to
 * the decorated {@link OutputStream} instance.
 */
public class EncryptionOutputStream extends OutputStream implements Disposable {

	// /////////////////////////////////////////////////////////////////////////
	// MEMBERS:
	// /////////////////////////////////////////////////////////////////////////

	private OutputStream _outputStream;
	/**
	 * Set to null by close and dispose; getEncrypter then throws, which is how the stream counts
	 * as closed.
	 */
	private Encrypter<byte[], byte[], EncryptionException> _encrypter;

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Creates an {@link EncryptionOutputStream} with the given
	 * {@link Encrypter}.
	 * 
	 * @param aOutputStream The {@link OutputStream} to be decorated for
	 *        encryption.
	 * @param aEncrypter The {@link Encrypter} to be used for encryption.
	 */
	public EncryptionOutputStream( OutputStream aOutputStream, Encrypter<byte[], byte[], EncryptionException> aEncrypter ) {
		_outputStream = Objects.requireNonNull( aOutputStream, "Output stream must not be null!" );
		_encrypter = Objects.requireNonNull( aEncrypter, "Encrypter must not be null!" );
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void flush( ) throws IOException {
		getOutputStream( ).flush( );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void write( int aValue ) throws IOException {
		// Only the low 8 bits are kept, e.g. 0x1FF is written as the byte 0xFF.
		write( new byte[] { ( byte ) aValue }, 0, 1 );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void write( byte[] b ) throws IOException {
		write( b, 0, b.length );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void write( byte[] b, int off, int len ) throws IOException {
		// A negative offset or length, or a range past the end of b, throws
		// IndexOutOfBoundsException before anything is encrypted. A zero-length write returns
		// without calling the encrypter or the wrapped stream.
		Objects.checkFromIndexSize( off, len, b.length );
		if ( len == 0 ) {
			return;
		}
		try {
			// The buffer is sized len because the output must be exactly as long as the input;
			// encrypting into it leaves the caller's array unchanged.
			final var theBuffer = new byte[len];
			final var theEncrypted = getEncrypter( ).toEncrypted( b, off, len, theBuffer, 0 );
			// E.g. an encrypter that produces 16 bytes for 10 input bytes fails here, and nothing
			// is forwarded.
			if ( theEncrypted != len ) {
				throw new IOException( "The encrypter must preserve the number of bytes processed (input <" + len + ">, encrypted <" + theEncrypted + ">)!" );
			}
			getOutputStream( ).write( theBuffer, 0, theEncrypted );
		}
		catch ( EncryptionException e ) {
			// Wrapped because write may only throw IOException.
			throw new IOException( "Unable to encrypt the bytes to be written!", e );
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void close( ) throws IOException {
		IOException theException = null;

		// The field is cleared before dispose is called, so later writes fail even if dispose
		// throws, and a second close skips this step.
		final Disposable theEncrypter = _encrypter;
		_encrypter = null;
		if ( theEncrypter != null ) {
			try {
				theEncrypter.dispose( );
			}
			catch ( RuntimeException e ) {
				// Only runtime exceptions are caught; the wrapped stream is still flushed and
				// closed.
				theException = new IOException( "Unable to dispose the encrypter!", e );
			}
		}

		final OutputStream theOutputStream = _outputStream;
		_outputStream = null;
		if ( theOutputStream != null ) {
			try {
				// Separate try blocks let close run even when flush fails.
				theOutputStream.flush( );
			}
			catch ( IOException e ) {
				// The first failure becomes the exception thrown; later ones are added to it as
				// suppressed.
				theException = append( theException, e );
			}
			try {
				theOutputStream.close( );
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
		// Unlike close, the fields are cleared after cleanup.
		final Disposable theEncrypter = _encrypter;
		if ( theEncrypter != null ) {
			try {
				theEncrypter.dispose( );
			}
			catch ( Exception ignore ) {}
			_encrypter = null;
		}

		final OutputStream theOutputStream = _outputStream;
		if ( theOutputStream != null ) {
			try {
				theOutputStream.close( );
			}
			catch ( IOException ignore ) {}
			_outputStream = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString( ) {
		return getClass( ).getSimpleName( ) + " [outputStream=" + _outputStream + ", encrypter=" + _encrypter + "]";
	}

	// /////////////////////////////////////////////////////////////////////////
	// PRIVATE:
	// /////////////////////////////////////////////////////////////////////////

	private OutputStream getOutputStream( ) throws IOException {
		if ( _outputStream == null ) {
			throw new IOException( "The encryption stream is closed!" );
		}
		return _outputStream;
	}

	private Encrypter<byte[], byte[], EncryptionException> getEncrypter( ) throws IOException {
		if ( _encrypter == null ) {
			throw new IOException( "The encryption stream is closed!" );
		}
		return _encrypter;
	}

	/**
	 * With no earlier exception, aSuppressed itself becomes the one to throw.
	 */
	private static IOException append( IOException aException, IOException aSuppressed ) {
		if ( aException == null ) {
			return aSuppressed;
		}
		aException.addSuppressed( aSuppressed );
		return aException;
	}
}
