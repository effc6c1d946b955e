package jp.selnedor.video.android.utils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AuthUtil {

    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /**
     * MD5 of the UTF-8 bytes as 32 lower case hex digits.
     */
    public synchronized static String md5(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(UTF8_CHARSET));
            // Signum 1 keeps the number non-negative, and %032x pads leading zeros. A digest
            // starting with a zero byte therefore still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException ex) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The auth token of an envelope, as the server computes it again from the same content.
     */
    public static String auth(String content) {
        return md5(content);
    }
}
