/*
 * One WebRTC connection to a remote client, identified by id and an end-point number. The
 * constructor builds the PeerConnection from the owning IPeer's factory, ICE servers and
 * constraints, registers this object as the observer, and attaches the shared local stream.
 * Created descriptions and gathered ICE candidates go out through IPeer.sendMessage. Remote
 * streams, set failures and ICE disconnects are reported to the IPeer's FirewallListener, and a
 * disconnect or a removed stream removes the peer from its owner.
 */
package jp.selnedor.video.android.socket;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class Peer implements SdpObserver, PeerConnection.Observer {

    private static final String TAG = Peer.class.getName();
    public PeerConnection pc;
    public String id;
    public int endPoint; // end point peer connection
    public int state;
    private IPeer peers;

    /**
     * The owner must already supply a factory and a local stream, since both are used here. The
     * state starts at State.CONNECTING.
     */
    public Peer(IPeer peers, String id, int endPoint) {
        Log.d(TAG, id + "/" + endPoint);
        this.peers = peers;
        this.pc = this.peers.factory().createPeerConnection(this.peers.ices(), this.peers.pcConstraints(), this);
        this.id = id;
        this.endPoint = endPoint;
        this.state = State.CONNECTING;
        this.pc.addStream(this.peers.local_stream());
    }


    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        // The description is sent to the remote side as {type, sdp} first, with type such as
        // "offer" or "answer" from canonicalForm, and only then set locally. If building the JSON
        // fails, neither step runs.
        Log.e(TAG, "============onCreateSuccess=======>" + sessionDescription.description);
        try {
            JSONObject payload = new JSONObject();
            payload.put("type", sessionDescription.type.canonicalForm());
            payload.put("sdp", sessionDescription.description);
            peers.sendMessage(this.id, sessionDescription.type.canonicalForm(), payload);
            // Passing this object as the SdpObserver routes the result of the local set to
            // onSetSuccess or onSetFailure.
            this.pc.setLocalDescription(this, sessionDescription);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {
        Log.e(TAG, "============onIceConnectionReceivingChange=======>" + b);
    }

    @Override
    public void onSetSuccess() {
        Log.e(TAG, "============onSetSuccess=======");
    }

    @Override
    public void onCreateFailure(String s) {
        Log.e(TAG, "onCreateFailure====> FAILURE:" + s);
    }

    @Override
    public void onSetFailure(String s) {
        Log.e(TAG, "onSetFailure====>" + s);
        // Wraps the peer's current state code and the error text in SMException for the listener.
        this.peers.firewallListener().onMediaFailure(new SMException(this.state, s));
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        Log.e(TAG, "onSignalingChange==========>" + ((signalingState == null) ? "NULL" : signalingState.name()));
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        //need remove user stream
        if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
            // Only DISCONNECTED is handled: the peer is dropped from its owner and the listener is
            // told. Every other state, including FAILED and CLOSED, is ignored here.
            this.peers.removePeer(this.id);
            this.peers.firewallListener().onMediaDisconnected();
        }
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        Log.e(TAG, "onIceGatheringChange==========>" + ((iceGatheringState == null) ? "NULL" : iceGatheringState.name()));
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        try {
            JSONObject payload = new JSONObject();
            // The candidate goes out under type "candidate", with label holding the m-line index,
            // id the media id and candidate the SDP line.
            payload.put("label", iceCandidate.sdpMLineIndex);
            payload.put("id", iceCandidate.sdpMid);
            payload.put("candidate", iceCandidate.sdp);
            peers.sendMessage(this.id, "candidate", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        if (mediaStream == null) {
            return;
        }
        // Streams are reported with end point endPoint + 1, so a peer created with endPoint 0
        // reports its stream as 1.
        peers.firewallListener().onAddRemoteStream(mediaStream, this.endPoint + 1);
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        // A removed stream drops the whole peer by id, and unlike an ICE disconnect, the listener
        // is not notified.
        peers.removePeer(this.id);
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
    }

    @Override
    public void onRenegotiationNeeded() {
    }
}
