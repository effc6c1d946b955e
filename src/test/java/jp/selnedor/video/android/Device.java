/*
 * Builds a second user's connection directly from WebRtcClient. The constructor connects, waits
 * for the server's id, registers with newuser and waits for the answer, so a Device can receive as
 * soon as it exists. Tests send raw envelopes with send and read whatever arrives from events.
 */
package jp.selnedor.video.android;

import jp.selnedor.video.android.models.BasicModel;
import jp.selnedor.video.android.models.DataModel;
import jp.selnedor.video.android.models.IOUser;
import jp.selnedor.video.android.socket.FirewallListener;
import jp.selnedor.video.android.socket.PeerConnectionParameters;
import jp.selnedor.video.android.socket.WebRtcClient;
import jp.selnedor.video.android.utils.GsUtil;

/**
 * Another user's device: the library's own WebRtcClient, whose FirewallListener records the raw
 * events, registered and sending envelopes as IOManager does.
 */
public class Device {

    public final Recorder events = new Recorder();
    public final WebRtcClient client;
    public final IOUser user = new IOUser();

    public Device(String host, int user_id) throws InterruptedException {
        user.setUserid(user_id);
        // The device id is the user id followed by "device", so user 8 gets 8device. GroupTest
        // compares this id against the server's member lists.
        user.setDeviceId(user_id + "device");
        client = new WebRtcClient(events.as(FirewallListener.class), host);
        client.add_PeerConnectionParameters(null, new PeerConnectionParameters(
                true, false, 320, 240, 30, 28, 1, "VP9", true, 1, "opus", true));
        client.connect();
        // Each await blocks for up to the Recorder's 15-second limit and fails the constructor
        // with an AssertionError if the event never comes. The id is stored before newuser is
        // sent, so the user carries it from the first envelope on.
        user.setClient_id((String) events.await("on_receive_id")[0]);
        send("newuser", user);
        events.await("on_Newuser");
    }

    public void send(String event, DataModel data) {
        // Wraps data in a BasicModel envelope set up for this user and event, then emits it as a
        // JSON string under the same event name.
        BasicModel msg = BasicModel.instance();
        msg.setUp(user, event);
        msg.setData(data);
        client.emitObjectMessage(event, GsUtil.toJson(msg));
    }
}
