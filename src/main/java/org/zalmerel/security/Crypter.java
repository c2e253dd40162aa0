package org.zalmerel.security;

/**
 * A crypter is an {@link Encrypter} and a {@link Decrypter} being able to both,
 * to encrypt and to decrypt. Hooray!
 * 
 * @param <ENC> The type, the encrypted data has, e.g. a {@link String} or
 *        {@link Byte}.
 * @param <DEC> The type, the decrypted data has, e.g. a {@link String} or
 *        {@link Byte}.
 * @param <ENCEXC> An exception thrown in case encryption failed.
 * @param <DECEXC> An exception thrown in case decryption failed.
 */
public interface Crypter<ENC, DEC, ENCEXC extends EncryptionException, DECEXC extends DecryptionException> extends Encrypter<ENC, DEC, ENCEXC>, Decrypter<DEC, ENC, DECEXC> {

}
