/*
 * Computes MD5 digests as lowercase hex text and keeps no state.
 */
package ir.ixvaRel.App.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class md5 {

    /**
     * Lowercase hex MD5 of the UTF-8 text, always 32 characters.
     */
    public String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 reads the digest as unsigned; %032x restores the leading
            // zeros that BigInteger drops, so a digest starting 0x0a still yields 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
