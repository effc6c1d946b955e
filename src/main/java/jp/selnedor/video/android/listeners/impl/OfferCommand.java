package jp.selnedor.video.android.listeners.impl;

import jp.selnedor.video.android.socket.IPeer;
import jp.selnedor.video.android.socket.Peer;
import jp.selnedor.video.android.socket.State;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The remote device offers to connect: its description is set as the remote one, as for an
 * answer, and this side answers.
 */
public class OfferCommand extends AnswerCommand {

    public OfferCommand(IPeer peers) {
        super(peers);
    }

    @Override
    public void execute(String event_name, JSONObject data) throws JSONException {
        // The remote description must be set before createAnswer. The parent sets it and marks
        // REMOTE, and the next lines replace that state with ANSWER.
        super.execute(event_name, data);
        Peer peer = peers.getPeer(data.getString("from"));
        peer.state = State.ANSWER;
        peer.pc.createAnswer(peer, peers.pcConstraints());
    }
}
