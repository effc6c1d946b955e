/*
 * Applies a relayed SDP answer to the sender's Peer. The payload's type and sdp become a
 * SessionDescription, which is set as the remote description with the Peer as its observer. The
 * Peer must already exist; WebRtcClient's onSignal ensures this before it runs a command. The
 * state is set first, so a failure from the set is tagged REMOTE.
 */
package jp.selnedor.video.android.listeners.impl;

import jp.selnedor.video.android.listeners.IOCommand;
import jp.selnedor.video.android.socket.IPeer;
import jp.selnedor.video.android.socket.Peer;
import jp.selnedor.video.android.socket.State;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SessionDescription;

/**
 * The remote device answered this one's offer: its description is set as the remote one.
 */
public class AnswerCommand extends IOCommand {

    public AnswerCommand(IPeer peers) {
        super(peers);
    }

    @Override
    public void execute(String event_name, JSONObject data) throws JSONException {
        JSONObject payload = data.getJSONObject("payload");
        Peer peer = peers.getPeer(data.getString("from"));
        peer.state = State.REMOTE;
        SessionDescription sdp = new SessionDescription(
                SessionDescription.Type.fromCanonicalForm(payload.getString("type")),
                payload.getString("sdp"));
        peer.pc.setRemoteDescription(peer, sdp);
    }
}
