/*
 * Checks the keep-alive alarm that IOManager schedules. When fired by hand, the alarm reconnects a
 * dropped socket, cancels itself once no user is stored, and takes no action while there is no
 * network. Robolectric's shadows read and fire the scheduled alarm and set the active network,
 * while the socket runs against the live test server.
 */
package jp.selnedor.video.android;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import jp.selnedor.video.android.listeners.impl.IOFirewallListener;
import jp.selnedor.video.android.manager.IOManager;
import jp.selnedor.video.android.manager.Usermanager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class KeepAliveTest extends LiveTest {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Android delivers the alarm's broadcast to IOReceiver. */
    private void fireAlarm() throws Exception {
        // Sending the PendingIntent only queues the broadcast. Idling the main looper runs the
        // receiver before the test checks the result.
        alarms().peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmReconnectsADroppedSocket() throws Exception {
        registered();
        // The keep-alive repeats every 120000 ms, which is two minutes.
        assertEquals(120000, alarms().peekNextScheduledAlarm().interval);
        String before = storedClientId();
        // The server closes user 7's connection. The close arrives asynchronously, so the client's
        // state is polled for up to five seconds.
        server.disconnectUser(7);
        long end = System.currentTimeMillis() + 5000;
        while (client().isConnected() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(client().isConnected());

        fireAlarm();
        registered();
        // Each connection gets its own id from the server, so a different stored id shows the
        // alarm opened a new connection.
        assertNotEquals("registered on a new connection", before, storedClientId());
    }

    @Test
    public void signoutClosesTheSocketAndTheNextAlarmCancelsItself() throws Exception {
        Device friend = device(8);
        registered();
        IOManager.signout();
        assertNull(Usermanager.instance(app).getUser(true));
        assertFalse(IOManager.is_live());
        // The server announces a departure only when the user has no connection left, so this
        // event shows the signout closed user 7's socket.
        JSONObject left = (JSONObject) friend.events.await("on_user_leave")[0];
        assertEquals(7, left.getInt("user_id"));

        fireAlarm();
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void alarmWaitsForNetworkAndCancelsWithoutUser() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no network and no stored user, the alarm stays scheduled, so without a network the
        // missing user is not acted on.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Usermanager.signout(app);
        fireAlarm();
        assertNotNull(alarms().peekNextScheduledAlarm());

        // Restoring the saved network lets the same alarm reach the user check, which cancels it.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        fireAlarm();
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void clientIdWithoutAStoredUserIsDropped() throws Exception {
        registered();
        Usermanager.signout(app);
        // Reads the manager's private listener and feeds it an id directly, as if the server had
        // sent one.
        IOFirewallListener firewall = field(manager, "mFirewallListener");
        firewall.on_receive_id("after-signout");
        assertNull(Usermanager.instance(app).getUser(true));
    }
}
