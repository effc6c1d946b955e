/*
 * Tests one-to-one calling between the manager's device and simulated devices. It covers placing,
 * receiving, accepting on either side, denying, cancelling, timing out, in-call controls and media
 * errors. Each Device has its own client and event record. A test drives the far side directly
 * with send or client calls and reads results with await. idle advances the main looper's clock,
 * which is how the no-answer timer and delayed view changes are checked.
 */
package jp.selnedor.video.android;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import jp.selnedor.video.android.constant.IOState;
import jp.selnedor.video.android.constant.Response;
import jp.selnedor.video.android.models.Calling;
import jp.selnedor.video.android.models.Rcalling;
import jp.selnedor.video.android.socket.SMException;
import jp.selnedor.video.android.socket.State;
import jp.selnedor.video.android.socket.WebRtcClient;

import org.json.JSONObject;
import org.junit.Test;
import org.webrtc.MediaStream;
import org.webrtc.VideoCapturerAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallTest extends LiveTest {

    /**
     * Builds a call event from a device aimed at user 7. The author name goes through
     * encode(true), and the callee reads "Ben" back.
     */
    private static Calling calling(Device from, String event_name) {
        Calling data = new Calling();
        data.setAuthor_id(from.user.getUserid());
        data.setOther_id(7);
        data.setEvent_name(event_name);
        data.setFrom_identify(from.user.getDeviceId());
        data.setAuthor_name("Ben");
        data.encode(true);
        return data;
    }

    /**
     * A reply from callee to this manager's device. Because F_identify_id is the manager's id,
     * acceptUserCalling on the callee sends its init here.
     */
    private Rcalling response(Device callee, String event_name) {
        Rcalling data = new Rcalling();
        data.setF_identify_id(manager.identifyId());
        data.setT_identify_id(callee.user.getDeviceId());
        data.setTo_author_id(7);
        data.setFrom_staff_id(callee.user.getUserid());
        data.setEvent_name(event_name);
        data.setOpen_camera(true);
        return data;
    }

    /** Device 8 calls user 7 without camera, and user 7 hears it ring. */
    private JSONObject incomingCall(Device caller) throws Exception {
        registered();
        caller.send("call_start", calling(caller, "calling"));
        // The caller opens its local stream, so its client accepts signals once the call is
        // answered.
        caller.client.startLocalCamera(7, false, false);
        return awaitData("onInComingCall");
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void placedCallRingsTheCalleeAndShowsTheLocalStream() throws Exception {
        Device callee = device(8);
        manager.send_calling("Ann", true, 7);
        manager.send_calling("Ann", true, 8);
        // The data inside the first argument must carry this device's id as from_identify.
        JSONObject ringing = ((JSONObject) callee.events.await("on_my_call_started")[0]).getJSONObject("data");
        assertEquals(manager.identifyId(), ringing.getString("from_identify"));
        assertFalse((Boolean) listener.await("onMediaOpened")[0]);
        assertEquals(0, listener.count("onMediaOpened"));
        // The surface stays invisible until 400 ms of main-looper time have passed.
        assertEquals(View.INVISIBLE, surface.getVisibility());
        idle(400);
        assertEquals(View.VISIBLE, surface.getVisibility());

        // A user id with no device yields onCallingError, which echoes other_id 99.
        manager.send_calling("Ann", true, 99);
        assertEquals(99, awaitData("onCallingError").getJSONObject("data").getInt("other_id"));
    }

    @Test
    public void acceptedIncomingCallConnectsAndEnds() throws Exception {
        Device caller = device(8);
        JSONObject incoming = incomingCall(caller);
        assertEquals("Ben", incoming.getString("author_name"));

        manager.response_calling(incoming, Response.ACCEPTED);
        caller.events.await("on_accepted_call_by_other");
        assertFalse(awaitData("onMediaSuccess").getBoolean("video"));
        caller.events.await("onAddRemoteStream");

        caller.send("call_stopped", calling(caller, "end"));
        // The second argument is true because the ended call was the one this device accepted.
        assertTrue("the accepted device ended it", (Boolean) listener.await("onReceiveCallEnd")[1]);
        manager.stopCallFromUser();
        // stopCallFromUser must remove the caller's Peer.
        assertNull(client().getPeer(caller.user.getDeviceId()));
        listener.await("onMediaStopped");
    }

    @Test
    public void calleeAcceptsOnItsDevice() throws Exception {
        Device callee = device(8);
        manager.send_calling("Ann", true, 8);
        callee.events.await("on_my_call_started");
        // The callee's client accepts directly, with open_camera true, so the media reports video.
        callee.client.acceptUserCalling(response(callee, Response.ACCEPTED));

        listener.await("onCallAcceptedByUser");
        assertTrue(awaitData("onMediaSuccess").getBoolean("video"));
        callee.events.await("onAddRemoteStream");
        // Advancing the full 30 s shows that the incoming init cancelled the no-answer timer.
        idle(WebRtcClient.NO_ANSWER_DELAY);
        assertEquals(0, listener.count("onUserNotAnswer"));
        manager.stop_camera();
        listener.await("onMediaStopped");
        // Status order: CONNECTING from openLocalStream, ACCEPTED from InitCommand (no group_id),
        // then DISCONNECTED from teardown.
        assertEquals(IOState.CONNECTING, listener.await("onMediaStatusChanged")[0]);
        assertEquals(IOState.ACCEPTED, listener.await("onMediaStatusChanged")[0]);
        assertEquals(IOState.DISCONNECTED, listener.await("onMediaStatusChanged")[0]);
    }

    @Test
    public void deniedAndHungDownCallsReachTheCaller() throws Exception {
        Device callee = device(8);
        manager.send_calling("Ann", false, 8);
        callee.events.await("on_my_call_started");
        // One response_calling event carries DENIED and then STOPPED, and each maps to its own
        // callback.
        callee.send("response_calling", response(callee, Response.DENIED));
        listener.await("onCallRejectByUser");
        callee.send("response_calling", response(callee, Response.STOPPED));
        listener.await("onReceiveHangDownFromUser");
    }

    @Test
    public void cancelledCallReachesTheCallee() throws Exception {
        Device caller = device(8);
        incomingCall(caller);
        caller.send("call_cancel", calling(caller, "cancel"));
        Object[] cancel = listener.await("onReceiveCallCancel");
        assertEquals("cancel", ((JSONObject) cancel[0]).getString("event_name"));
        // false, whereas the accept case gave true: this device had not accepted the call.
        assertFalse((Boolean) cancel[1]);
    }

    @Test
    public void unansweredCallTimesOut() throws Exception {
        manager.send_calling("Ann", false, 8);
        // With no reply at all, the timer fires with the called user's id.
        idle(WebRtcClient.NO_ANSWER_DELAY);
        assertEquals(8, listener.await("onUserNotAnswer")[0]);
    }

    @Test
    public void inCallControlsSwitchTracksAndCamera() throws Exception {
        manager.send_calling("Ann", true, 8);
        MediaStream local = client().local_stream();
        manager.toggleSound();
        manager.toggleVideo();
        assertFalse(local.audioTracks.get(0).enabled());
        assertFalse(local.videoTracks.get(0).enabled());
        manager.toggleSound();
        manager.toggleVideo();
        assertTrue(local.audioTracks.get(0).enabled());
        assertTrue(local.videoTracks.get(0).enabled());

        // Reads the private videoCapturer so the camera side can be checked.
        VideoCapturerAndroid capturer = field(client(), "videoCapturer");
        manager.switchCamera();
        final boolean[] front = {false};
        // A second switch with a handler reports the side it lands on. Landing on the front means
        // the first switch had gone to the back camera.
        capturer.switchCamera(new VideoCapturerAndroid.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                front[0] = isFrontCamera;
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
            }
        });
        assertTrue("the call had switched to the back camera", front[0]);
    }

    @Test
    public void mediaErrorsReachTheListener() throws Exception {
        Device caller = device(8);
        JSONObject incoming = incomingCall(caller);
        // Destroying the caller's client takes it offline. Accepting afterwards brings back an
        // error naming type init.
        caller.client.onDestroy();
        devices.remove(caller);
        assertEquals("off", awaitData("on_user_online").getString("status"));
        manager.response_calling(incoming, Response.ACCEPTED);
        assertEquals("init", awaitData("onCallingError").getString("type"));

        Device other = device(9);
        // A new device sends an offer with an invalid sdp. The failure arrives while its Peer is
        // in REMOTE, as set in AnswerCommand.
        other.client.sendMessage(manager.identifyId(), "offer",
                new JSONObject().put("type", "offer").put("sdp", "not a description"));
        assertEquals(State.REMOTE, ((SMException) listener.await("onMediaFailure")[0]).state);
    }
}
