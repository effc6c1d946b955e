/*
 * Adds a remote ICE candidate to the sender's Peer connection. The payload keys are id (the
 * sdpMid), label (the m-line index, read as an int) and candidate. The Peer is looked up by "from"
 * and must already exist, and its state becomes ICE_CANDIDATE before the add.
 */
package jp.selnedor.video.android.listeners.impl;

import jp.selnedor.video.android.listeners.IOCommand;
import jp.selnedor.video.android.socket.IPeer;
import jp.selnedor.video.android.socket.Peer;
import jp.selnedor.video.android.socket.State;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;

/**
 * An ICE candidate of the remote device, read from the keys that Peer.onIceCandidate writes.
 */
public class CandidateCommand extends IOCommand {

    public CandidateCommand(IPeer peers) {
        super(peers);
    }

    @Override
    public void execute(String event_name, JSONObject data) throws JSONException {
        JSONObject payload = data.getJSONObject("payload");
        Peer peer = peers.getPeer(data.getString("from"));
        peer.state = State.ICE_CANDIDATE;
        peer.pc.addIceCandidate(new IceCandidate(payload.getString("id"), payload.getInt("label"),
                payload.getString("candidate")));
    }
}
