/*
 * Persists the signed-in user in a private SharedPreferences file and caches it in a process-wide
 * singleton. getUser rebuilds the cached IOUser from the stored keys, saveUserPref writes them and
 * reloads, and signout wipes the file and drops the singleton so the next instance call starts
 * fresh.
 */
package jp.selnedor.video.android.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import jp.selnedor.video.android.models.IOUser;
import jp.selnedor.video.android.socket.IUserSaving;

/**
 * Store user data
 */
@SuppressWarnings("deprecation")
public class Usermanager implements IUserSaving {

    /**
     * The name of the private preferences file; the constants below are its keys.
     */
    private static final String USER_PREF = "io.message.video";
    private static final String ID = "id";
    private static final String USERNAME = "username";
    private static final String EMAIL = "email";
    private static final String CALLING = "calling";
    private static final String DEVICE_ID = "deviceid";
    private static final String CLIENT_ID = "clientid";

    private static Usermanager instance = null;

    /**
     * Synchronized like signout. Every call re-reads the user from preferences as a side effect.
     */
    public static synchronized Usermanager instance(Context context) {
        if (instance == null) {
            instance = new Usermanager(context);
        } else {
            instance.context = context;
        }
        instance.getUser(true);
        return instance;
    }

    public static synchronized void signout(Context context) {
        if (instance == null) {
            instance = new Usermanager(context);
        }
        instance.user_signout();
        instance = null;
    }

    private Context context;
    private IOUser user = null;

    public Usermanager(Context context) {
        this.context = context;
        user = getUser(false);
    }

    /**
     * With force the cache is dropped and rebuilt from preferences. A stored id of 0 or below, the
     * default when nothing was saved, yields null and leaves the cache null, so the next call
     * reads preferences again.
     */
    public synchronized IOUser getUser(boolean force) {

        if (force) {
            user = null;
        }

        if (user == null) {
            SharedPreferences sh = sharedPref();
            int id = sh.getInt(ID, 0);
            if (id <= 0) {
                return null;
            }

            user = new IOUser();
            user.setUserid(id);
            user.setCalling(sh.getBoolean(CALLING, false));
            user.setEmail(sh.getString(EMAIL, ""));
            user.setUsername(sh.getString(USERNAME, ""));
            user.setDeviceId(sh.getString(DEVICE_ID, ""));
            user.setClient_id(sh.getString(CLIENT_ID, ""));
        }
        return user;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public synchronized void saveUserPref(IOUser _user) {
        // The write is synchronous through commit, and the reload through getUser(true) means the
        // cached user afterwards is a fresh copy read back from preferences, not the object passed
        // in; saving an id of 0 or less leaves the cache null.
        this.user = _user;
        SharedPreferences sh = sharedPref();
        sh.edit().putInt(ID, user.getUserid())
                .putBoolean(CALLING, user.isCalling())
                .putString(USERNAME, user.getUsername())
                .putString(EMAIL, user.getEmail())
                .putString(DEVICE_ID, _user.getDeviceId())
                .putString(CLIENT_ID, _user.getClient_id()).commit();

        user = getUser(true);
    }

    private synchronized void user_signout() {
        SharedPreferences sh = sharedPref();
        // Zeroes the id first, then clears every key; either step alone is enough for getUser to
        // return null.
        sh.edit().putInt(ID, 0).commit();
        sh.edit().clear().commit();
        user = null;
    }

    private synchronized SharedPreferences sharedPref() {
        return context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
    }
}
