/*
 * Checks that EncryptionOutputStream and DecryptionInputStream pass bytes through a Crypter and
 * dispose of it on close. A small XOR crypter makes each output byte predictable. A crypter that
 * reports a length different from its input makes the streams fail with an IOException.
 */
package org.zalmerel.security;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.jupiter.api.Test;

class CryptionStreamTest {

	@Test
	void streamsRoundTrip() throws IOException {
		final byte[] thePlain = { ( byte ) 0xFF, 0, 'a', 'b' };
		final XorCrypter theEncrypter = new XorCrypter( 0 ), theDecrypter = new XorCrypter( 0 );
		final ByteArrayOutputStream theSink = new ByteArrayOutputStream();
		try ( OutputStream theOut = new EncryptionOutputStream( theSink, theEncrypter ) ) {
			// Only the low eight bits are written, so 0x1FF is the byte 0xFF, which becomes 0xFF ^
			// 0x5A = 0xA5.
			theOut.write( 0x1FF );
			// The three bytes from index 1 are 0, 'a' and 'b', and 0 ^ 0x5A gives 0x5A.
			theOut.write( thePlain, 1, 3 );
		}
		// Closing the stream disposed of its crypter.
		assertTrue( theEncrypter._isDisposed );
		assertArrayEquals( new byte[] { ( byte ) 0xA5, 0x5A, 'a' ^ 0x5A, 'b' ^ 0x5A }, theSink.toByteArray() );
		try ( InputStream theIn = new DecryptionInputStream( new ByteArrayInputStream( theSink.toByteArray() ), theDecrypter ) ) {
			assertEquals( 0xFF, theIn.read() );
			assertArrayEquals( new byte[] { 0, 'a', 'b' }, theIn.readAllBytes() );
			assertEquals( -1, theIn.read() );
		}
		assertTrue( theDecrypter._isDisposed );
	}

	@Test
	void failsOnLengthChange() {
		// A growth of 1 reports one more byte than was given, and the stream refuses that.
		final OutputStream theOut = new EncryptionOutputStream( new ByteArrayOutputStream(), new XorCrypter( 1 ) );
		assertThrows( IOException.class, () -> theOut.write( 7 ) );
		// A growth of -1 reports one byte fewer when decrypting, which the input stream refuses in
		// the same way.
		final InputStream theIn = new DecryptionInputStream( new ByteArrayInputStream( new byte[] { 7, 8 } ), new XorCrypter( -1 ) );
		assertThrows( IOException.class, () -> theIn.read( new byte[2] ) );
	}

	/**
	 * XORs each byte with 0x5A, reporting the length changed by a growth.
	 */
	private static class XorCrypter implements Crypter<byte[], byte[], EncryptionException, DecryptionException> {

		/**
		 * Added to every reported length, so any value other than zero breaks the length check of
		 * the streams.
		 */
		private final int _growth;
		/**
		 * Set by dispose, so the tests can see that closing a stream disposed of its crypter.
		 */
		private boolean _isDisposed;

		XorCrypter( int aGrowth ) {
			_growth = aGrowth;
		}

		@Override
		public int toEncrypted( byte[] aBuffer, int aOffset, int aLength, byte[] aOutBuffer, int aOutOffset ) {
			for ( int i = 0; i < aLength; i++ ) {
				aOutBuffer[aOutOffset + i] = ( byte ) ( aBuffer[aOffset + i] ^ 0x5A );
			}
			// Reports the input length plus the growth, while only aLength bytes are written.
			return aLength + _growth;
		}

		@Override
		public int toDecrypted( byte[] aBuffer, int aOffset, int aLength, byte[] aOutBuffer, int aOutOffset ) {
			// XOR with the same mask undoes itself, so decrypting runs the same code.
			return toEncrypted( aBuffer, aOffset, aLength, aOutBuffer, aOutOffset );
		}

		@Override
		public byte[] toEncrypted( byte[] aInput ) {
			return null;
		}

		@Override
		public byte[] toDecrypted( byte[] aInput ) {
			return null;
		}

		@Override
		public void dispose() {
			_isDisposed = true;
		}
	}
}
