package org.zalmerel.security;

import org.zalmerel.mixin.Disposable;

/**
 * Encrypts data of type {@code DEC} to data of type {@code ENC}.
 *
 * @param <ENC> The type of the encrypted data.
 * @param <DEC> The type of the decrypted data.
 * @param <EXC> The exception thrown when encryption fails.
 */
public interface Encrypter<ENC, DEC, EXC extends Exception> extends Disposable {

	/**
	 * Encrypts the given data.
	 *
	 * @param aInput The data to be encrypted.
	 * 
	 * @return The encrypted data.
	 * 
	 * @throws EXC thrown in case encryption failed.
	 */
	ENC toEncrypted( DEC aInput ) throws EXC;

	/**
	 * Encrypts the given bytes into the output buffer.
	 *
	 * @param aBuffer The buffer holding the bytes to be encrypted.
	 * @param aOffset The offset to begin reading at.
	 * @param aLength The number of bytes to read.
	 * @param aOutBuffer The buffer to write the encrypted bytes to.
	 * @param aOutOffset The offset to begin writing at.
	 * 
	 * @return The number of encrypted bytes written.
	 * 
	 * @throws EXC thrown in case encryption failed.
	 */
	int toEncrypted( byte[] aBuffer, int aOffset, int aLength, byte[] aOutBuffer, int aOutOffset ) throws EXC;
}
