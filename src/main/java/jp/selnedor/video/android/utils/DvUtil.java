/*
 * Builds a per-user identifier and keeps it in private shared preferences. identifyId returns the
 * stored ID if it still fits the given user. Otherwise it builds a new one and commits it: the
 * user ID, a random letter, an MD5 of device text mixed with the nanosecond clock and a random
 * UUID, and the reversed millisecond clock with three more letters inserted.
 */
package jp.selnedor.video.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

public class DvUtil {

    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    /**
     * Holds the last ID read or built, and each call overwrites it; the lasting copy is the one in
     * preferences.
     */
    private static String uniqueID = null;
    private static final String PREF_UNIQUE_ID = "DEVICE_PREFERENCES_ID";

    public synchronized static String identifyId(Context context, int user_Id) {

        SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);

        uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, "");

        // A stored ID is reused only when it begins with the decimal form of this user ID and
        // then its letter; otherwise a fresh one is built and overwrites it.
        if (!uniqueID.isEmpty() && uniqueID.matches(user_Id + "[a-z].*"))
            return uniqueID;

        String deviceIdStr = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back from the secure Android ID to the telephony device ID, then to a random
        // string, so the hashed input always has device text.
        if (StringUtil.is_empty(deviceIdStr)) {
            final TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String tmp = mTelephony.getDeviceId();
            if (StringUtil.is_empty(tmp))
                tmp = rand(16);
            deviceIdStr = tmp;
        }

        deviceIdStr = deviceIdStr.trim();

        byte[] bytes = deviceIdStr.getBytes(UTF8_CHARSET);
        deviceIdStr = new String(bytes, UTF8_CHARSET);
        String randId = UUID.randomUUID().toString();

        if (StringUtil.is_empty(randId))
            randId = rand(16);

        StringBuilder md5_builder = new StringBuilder();
        md5_builder.append(deviceIdStr).append(System.nanoTime()).append(randId);

        String deviceIdMd5 = AuthUtil.md5(md5_builder.toString());

        Random random = new Random();
        // Each letter is 'a' plus 0..25. char01 sits right after the user ID, which is what lets
        // the stored-ID check match on later calls.
        char char01 = (char) (random.nextInt(26) + 'a');
        char char02 = (char) (random.nextInt(26) + 'a');
        char char03 = (char) (random.nextInt(26) + 'a');
        char char04 = (char) (random.nextInt(26) + 'a');

        // Reversed timestamp with random letters inserted
        long currentMillis = System.currentTimeMillis();
        StringBuffer mReversedTimeStamp = new StringBuffer();
        mReversedTimeStamp.append(currentMillis);
        mReversedTimeStamp.reverse();
        // For a 13-digit millisecond count, letters go at index 5, then at index 9 of the
        // lengthened string, then before the last digit, giving 16 characters.
        if (mReversedTimeStamp.length() >= 10) {
            mReversedTimeStamp.insert(5, char02);
            mReversedTimeStamp.insert(9, char03);
            mReversedTimeStamp.insert(mReversedTimeStamp.length() - 1, char04);
        }

        StringBuilder mBuilder = new StringBuilder();
        mBuilder.append(user_Id).append(char01).append(deviceIdMd5).append(mReversedTimeStamp);

        uniqueID = mBuilder.toString();

        // commit writes synchronously before returning.
        sharedPrefs.edit().putString(PREF_UNIQUE_ID, uniqueID).commit();

        return uniqueID;
    }

    private synchronized static String rand(int numBits) {
        SecureRandom sr = new SecureRandom();
        // Yields 16 random bits, 0 to 65535, printed in base 16, so one to four hex digits.
        return new BigInteger(numBits, sr).toString(numBits);
    }
}
