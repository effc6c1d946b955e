/*
 * Walks one audio group through its life with user 7 and a Device for user 8. User 7 opens group 5
 * and its media, user 8 joins with a raw group_join, and streams are set up. Then user 8 leaves
 * and user 7's leave closes the group. Each step waits on callbacks from the step before, so the
 * steps must run in this order.
 */
package jp.selnedor.video.android;

import java.util.List;

import jp.selnedor.video.android.models.Grpaudio;
import jp.selnedor.video.android.models.Grpcalling;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GroupTest extends LiveTest {

    @Test
    public void membersJoinHearEachOtherLeaveAndClose() throws Exception {
        Device member = device(8);
        registered();
        manager.joinGroup("Ann", 5);
        assertEquals(5, listener.await("onAudioGroupOpened")[0]);
        // The first join opens the group with user 7 as its only member.
        assertEquals(1, ((List<?>) listener.await("onUserJoinGroup")[1]).size());
        manager.joinGroupMedia(5);
        assertTrue("a group call", (Boolean) listener.await("onMediaOpened")[0]);

        Grpcalling join = new Grpcalling();
        join.setGroup_id(5);
        join.setStaff_id(8);
        join.setDevice_id(member.user.getDeviceId());
        join.setName("Ben");
        join.encode();
        member.send("group_join", join);
        // Members come back in join order, so index 1 is user 8's device. The second join must not
        // raise onAudioGroupOpened again.
        List<Grpaudio> members = (List<Grpaudio>) listener.await("onUserJoinGroup")[1];
        assertEquals(member.user.getDeviceId(), members.get(1).getDevice_id());
        assertEquals(0, listener.count("onAudioGroupOpened"));

        member.events.await("onGroupCalling");
        // After user 8 starts local media for group 5, user 7's listener must report
        // onMediaSuccess without video, and user 8 must get a remote stream.
        member.client.startLocalCamera(5, true, false);
        assertFalse(awaitData("onMediaSuccess").getBoolean("video"));
        member.events.await("onAddRemoteStream");

        member.client.leaveGroup();
        // The leave arguments are the group id, staff id, device id and a time stamp taken at the
        // leave.
        Object[] left = listener.await("onUserLeaveGroup");
        assertEquals(5, left[0]);
        assertEquals(8, left[1]);
        assertEquals(member.user.getDeviceId(), left[2]);
        assertTrue((Long) left[3] > 0);

        // User 7 is now the last member, so its leave closes the group and stops the media.
        manager.leaveGroup(5);
        assertEquals(5, listener.await("onAudioGroupClosed")[0]);
        listener.await("onMediaStopped");
    }
}
