package jp.selnedor.video.android.listeners.impl;

import jp.selnedor.video.android.constant.IOState;
import jp.selnedor.video.android.listeners.IOCommand;
import jp.selnedor.video.android.socket.IPeer;
import jp.selnedor.video.android.socket.Peer;
import jp.selnedor.video.android.socket.State;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device asks this one to connect: the callee that accepted this device's call, or a group
 * member whose audio joined. This side makes the offer.
 */
public class InitCommand extends IOCommand {

    public InitCommand(IPeer peers) {
        super(peers);
    }

    @Override
    public void execute(String event_name, JSONObject data) throws JSONException {
        JSONObject payload = data.getJSONObject("payload");
        Peer peer = peers.getPeer(data.getString("from"));
        // A group init carries group_id, as startLocalCamera sends it. Only a one-to-one call
        // counts as accepted by the other side.
        if (!payload.has("group_id")) {
            peers.firewallListener().on_accepted_call_by_other(payload);
            peers.firewallListener().onMediaStatusChanged(IOState.ACCEPTED);
        }
        // This device makes the offer, so the remote device handles it in OfferCommand and
        // answers.
        peer.state = State.OFFER;
        peer.pc.createOffer(peer, peers.pcConstraints());
    }
}
