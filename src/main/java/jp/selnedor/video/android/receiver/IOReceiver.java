/*
 * Broadcast receiver that acts only on Response.CHAT_ACTION intents and only while a network is
 * connected. If IOManager reports the socket live, it loads the stored user through Usermanager
 * and calls IOManager.auto_connected, or stops the background chat through BgManager when no user
 * is stored. If the socket is not live, it stops the background chat.
 */
package jp.selnedor.video.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import jp.selnedor.video.android.constant.Response;
import jp.selnedor.video.android.manager.BgManager;
import jp.selnedor.video.android.manager.IOManager;
import jp.selnedor.video.android.manager.Usermanager;
import jp.selnedor.video.android.models.IOUser;

public class IOReceiver extends BroadcastReceiver {

    private static final String TAG = IOReceiver.class.getName();

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents without an action are dropped before logging, because the comparison below needs
        // a non-null string.
        if (action == null) {
            return;
        }
        Log.e(TAG, action);
        if (!action.equalsIgnoreCase(Response.CHAT_ACTION)) {
            return;
        }
        // With no network the receiver returns without changing anything, so the background chat
        // stays in its current state.
        if (!isNetworkAvailable(context)) {
            return;
        }
        // check if connected
        boolean is_living = IOManager.is_live(); // socket connected
        if (is_living) {
            Log.e(TAG, "=========auto connect========");

            // auto connect here
            IOUser mUser = Usermanager.instance(context.getApplicationContext()).getUser(true);
            // Without a stored user there is no one to reconnect as, so the background chat is
            // stopped.
            if (mUser == null) {
                BgManager.stop_chat_background(context.getApplicationContext());
                return;
            }
            IOManager.auto_connected();
        } else {
            Log.e(TAG,"======= disConnected =====");
            // connection is dead, stop the background chat
            BgManager.stop_chat_background(context.getApplicationContext());
        }
    }

    // check internet connection
    private synchronized boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // All three checks must pass. getActiveNetworkInfo returns null when no network is active,
        // and that case yields false.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
    }
}
