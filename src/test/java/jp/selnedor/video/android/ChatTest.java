/*
 * Chat tests for user 7, who signs in through IOManager, against other users' Devices. Each test
 * drives the manager's send and query methods, then takes the resulting callbacks from the shared
 * listener Recorder or the raw events from a Device's Recorder. Callbacks on the manager's
 * listener carry plain content. A Device's raw events carry the server's envelope, whose content
 * must go through EUtil.decode_msg first. Each await takes the oldest call of its name, so the
 * order of sends decides which message each assertion sees.
 */
package jp.selnedor.video.android;

import java.util.Arrays;

import jp.selnedor.video.android.manager.IOManager;
import jp.selnedor.video.android.manager.Usermanager;
import jp.selnedor.video.android.models.Pmsg;
import jp.selnedor.video.android.utils.EUtil;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ChatTest extends LiveTest {

    /**
     * Raw events recorded by a Device have the whole envelope as their first argument, and the
     * message itself sits under its data key.
     */
    private static JSONObject data(Object[] event) throws Exception {
        return ((JSONObject) event[0]).getJSONObject("data");
    }

    @Test
    public void connectsAndRegisters() throws Exception {
        assertTrue(Usermanager.instance(app).getUser(true).getDeviceId().startsWith("7"));
        registered();
        // The stored client id is written when the server's id arrives, which can lag behind the
        // round trip, so this polls for up to five seconds. 36 is the length of the UUID string
        // the server sends as the connection id.
        long end = System.currentTimeMillis() + 5000;
        while (storedClientId().length() != 36 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("the server's connection id is stored", 36, storedClientId().length());
        // Once signed in, instance(app) must give back the manager created at sign-in.
        assertSame(manager, IOManager.instance(app));
        assertTrue(IOManager.is_live());
    }

    @Test
    public void deviceIdIsKeptPerUser() {
        // Each sign-in replaces the manager, so identifyId is read from the manager of the user
        // just signed in.
        signInAs(12);
        String twelve = manager.identifyId();
        signInAs(1);
        String one = manager.identifyId();
        assertNotEquals("user 1 does not take user 12's id", twelve, one);
        // Signing in as user 1 a second time must give the same id as the first time.
        signInAs(1);
        assertEquals(one, manager.identifyId());
    }

    @Test
    public void privateMessageReachesAuthorAndFriend() throws Exception {
        Device friend = device(8);
        registered();
        // The server relays a chat to both author and friend, so this one, with friend id 7, goes
        // to user 7 alone. The assertion on the first callback below relies on it leaving no
        // onReceive_private_message ahead of m1's.
        manager.send_private_message("Ann", "m0", "to myself", 7, "text");
        manager.send_private_message("Ann", "m1", "héllo", 8, "text");

        JSONObject own = awaitData("onReceive_private_message");
        assertEquals("héllo", own.getString("content"));
        assertEquals("Ann", own.getString("author_name"));
        // The friend's raw event keeps the content encoded and carries the client_id the envelope
        // was signed with.
        Object[] received = friend.events.await("onReceive_private_message");
        assertEquals("héllo", EUtil.decode_msg(data(received).getString("content")));
        assertEquals("signed with the stored client id", storedClientId(),
                ((JSONObject) received[0]).getString("client_id"));

        // A reply from user 8, sent as a raw envelope the way another client would send it.
        Pmsg reply = new Pmsg();
        reply.setAuthor_id(8);
        reply.setFriend_id(7);
        reply.setAuthor_name("Ben");
        reply.setContent("hi Ann");
        reply.setCreated("1");
        reply.baseContent(true);
        // The server relays the reply back to user 7, whose listener must report it decoded, with
        // Ben as author.
        friend.send("chat", reply);
        JSONObject theirs = awaitData("onReceive_private_message");
        assertEquals("hi Ann", theirs.getString("content"));
        assertEquals("Ben", theirs.getString("author_name"));
    }

    @Test
    public void groupMessageReachesOnlyAuthorAndListedUsers() throws Exception {
        Device listed = device(8);
        Device other = device(9);
        // The author is always added to the listed ids, so user 7 gets both messages. User 8 is
        // listed only for g1 and user 9 only for g2.
        manager.send_group_message("Ann", "g1", "to Ben", 3, "text", Arrays.asList(8));
        manager.send_group_message("Ann", "g2", "to Cid", 3, "text", Arrays.asList(9));

        assertEquals("to Ben", awaitData("onReceive_group_message").getString("content"));
        assertEquals("to Ben", EUtil.decode_msg(data(listed.events.await("onReceive_group_message")).getString("content")));
        // await takes the oldest call, so getting g2 first shows user 9 never received g1. The
        // count of zero shows nothing else followed.
        assertEquals("to Cid", EUtil.decode_msg(data(other.events.await("onReceive_group_message")).getString("content")));
        assertEquals(0, other.events.count("onReceive_group_message"));
    }

    @Test
    public void lastMessageMarkersFollowRelayedMessages() throws Exception {
        // User 8 must be connected to receive the message. User 17 is a fresh sign-in, so both
        // markers start at zero.
        device(8);
        signInAs(17);
        manager.get_last_message();
        JSONObject none = awaitData("onGetLastMessage");
        assertEquals(0, none.getLong("last_pm"));
        assertEquals(0, none.getLong("last_gm"));

        manager.send_private_message("Ann", "m1", "hello", 8, "text");
        // The server stores the message's created time as the private marker for both author and
        // friend, so the later query returns exactly that value while the group marker stays zero.
        long created = awaitData("onReceive_private_message").getLong("created");
        manager.get_last_message();
        JSONObject after = awaitData("onGetLastMessage");
        assertEquals(created, after.getLong("last_pm"));
        assertEquals(0, after.getLong("last_gm"));
    }

    @Test
    public void onlineStateFollowsTheFriendsConnection() throws Exception {
        Device friend = device(8);
        manager.check_user_online(8);
        assertEquals("on", awaitData("on_user_online").getString("status"));

        // Removing the device keeps LiveTest's cleanup from destroying it twice. The server then
        // tells the remaining connections that user 8 left, and this reaches the listener as an
        // on_user_online callback with status off.
        friend.client.onDestroy();
        devices.remove(friend);
        JSONObject left = awaitData("on_user_online");
        assertEquals(8, left.getInt("user_id"));
        assertEquals("off", left.getString("status"));
        manager.check_user_online(8);
        assertEquals("off", awaitData("on_user_online").getString("status"));
    }

    @Test
    public void readReceiptReachesAuthorAndReader() throws Exception {
        Device author = device(8);
        // The receipt is relayed to both the author, user 8, and the reader, user 7, so each side
        // gets one.
        manager.confirm_read_message(8, true);
        JSONObject seen = awaitData("on_seen_message");
        assertEquals(8, seen.getInt("author_id"));
        assertEquals(7, seen.getInt("other_id"));
        assertEquals(7, data(author.events.await("on_seen_message")).getInt("other_id"));
    }

    @Test
    public void messageRejectedBeforeRegistrationIsSentAgain() throws Exception {
        Device friend = device(8);
        // A fresh sign-in with no registered() round trip, so the message goes out before the
        // connection is ready.
        signInAs(7);
        // signed before the server's id has arrived, so the server answers message_error
        manager.send_private_message("Ann", "m1", "early", 8, "text");
        // Both sides still receive the message, so after the error it must have been sent again.
        assertEquals("early", EUtil.decode_msg(data(friend.events.await("onReceive_private_message")).getString("content")));
        assertEquals("early", awaitData("onReceive_private_message").getString("content"));
    }
}
