/*
 * Null-safe blank test: null and whitespace-only strings such as "  " count as empty.
 */
package jp.selnedor.video.android.utils;

public class StringUtil {

    public static boolean is_empty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
