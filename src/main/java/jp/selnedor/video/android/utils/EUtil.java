/*
 * Converts text to and from Base64 over its UTF-8 bytes; the DEFAULT flag makes encode_msg wrap
 * output lines and end with a newline.
 */
package jp.selnedor.video.android.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public class EUtil {

    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    public synchronized static String encode_msg(String msg) {
        byte[] binBuffer = msg.getBytes(UTF8_CHARSET);
        return Base64.encodeToString(binBuffer, Base64.DEFAULT);
    }

    public synchronized static String decode_msg(String msg) {
        byte[] binBuffer = Base64.decode(msg, Base64.DEFAULT);
        return new String(binBuffer, UTF8_CHARSET);
    }
}
