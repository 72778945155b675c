package app.media;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

/**
 * Hashes a string into a name safe for files.
 */
public final class StringHasher {

    /** The SHA-1 of the string's UTF-8 bytes, in lowercase hex. */
    public static String hash(String s) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // Always 40 hex characters (20 bytes), so the name's length never depends on the input.
        return Hex.encodeHexString(MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8")));
    }
}
