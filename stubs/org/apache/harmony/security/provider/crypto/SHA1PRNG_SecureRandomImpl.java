package org.apache.harmony.security.provider.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandomSpi;

/**
 * Replacement for the old platform's SHA1PRNG generator, which AESUtils names through its
 * CryptoProvider. Deterministic once seeded: block i of the output is SHA-1(seed || i), so the same
 * seed always gives the same bytes, which is what turns a password into the same AES key.
 */
public class SHA1PRNG_SecureRandomImpl extends SecureRandomSpi {
    private byte[] seed = new byte[0];
    private long counter;
    private byte[] block = new byte[0];
    private int used;

    @Override
    protected synchronized void engineSetSeed(byte[] more) {
        byte[] joined = new byte[seed.length + more.length];
        System.arraycopy(seed, 0, joined, 0, seed.length);
        System.arraycopy(more, 0, joined, seed.length, more.length);
        seed = joined;
        counter = 0;
        used = block.length;
    }

    @Override
    protected synchronized void engineNextBytes(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            if (used == block.length) {
                block = nextBlock();
                used = 0;
            }
            bytes[i] = block[used++];
        }
    }

    @Override
    protected byte[] engineGenerateSeed(int numBytes) {
        byte[] bytes = new byte[numBytes];
        engineNextBytes(bytes);
        return bytes;
    }

    private byte[] nextBlock() {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(seed);
            long n = counter++;
            for (int i = 0; i < 8; i++) {
                sha1.update((byte) (n >>> (8 * i)));
            }
            return sha1.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
