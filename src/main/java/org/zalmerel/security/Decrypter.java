package org.zalmerel.security;

import org.zalmerel.mixin.Disposable;

/**
 * Decrypts data of type {@code ENC} to data of type {@code DEC}.
 *
 * @param <DEC> The type of the decrypted data.
 * @param <ENC> The type of the encrypted data.
 * @param <EXC> The exception thrown when decryption fails.
 */
public interface Decrypter<DEC, ENC, EXC extends Exception> extends Disposable {

	/**
	 * Decrypts the given data.
	 *
	 * @param aInput The data to be decrypted.
	 * 
	 * @return The decrypted data.
	 * 
	 * @throws EXC thrown in case decryption failed.
	 */
	DEC toDecrypted( ENC aInput ) throws EXC;

	/**
	 * Decrypts the given bytes into the output buffer.
	 *
	 * @param aBuffer The buffer holding the bytes to be decrypted.
	 * @param aOffset The offset to begin reading at.
	 * @param aLength The number of bytes to read.
	 * @param aOutBuffer The buffer to write the decrypted bytes to.
	 * @param aOutOffset The offset to begin writing at.
	 * 
	 * @return The number of decrypted bytes written.
	 * 
	 * @throws EXC thrown in case decryption failed.
	 */
	int toDecrypted( byte[] aBuffer, int aOffset, int aLength, byte[] aOutBuffer, int aOutOffset ) throws EXC;

	/**
	 * Decrypts the given bytes in place.
	 *
	 * @param aBuffer The buffer holding the bytes to be decrypted.
	 * @param aOffset The offset of the bytes.
	 * @param aLength The number of bytes.
	 * 
	 * @return The number of decrypted bytes written at the offset.
	 * 
	 * @throws EXC thrown in case decryption failed.
	 */
	default int decrypt( byte[] aBuffer, int aOffset, int aLength ) throws EXC {
		return toDecrypted( aBuffer, aOffset, aLength, aBuffer, aOffset );
	}
}
