/*
 * Services a Peer needs from its owner: a registry of peers keyed by id, the FirewallListener for
 * callbacks, and the WebRTC factory, constraints, ICE servers and local stream used to build a
 * connection. It also offers sendMessage, which carries signaling to a remote id.
 */
package jp.selnedor.video.android.socket;

import java.util.LinkedList;

import org.json.JSONObject;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

public interface IPeer {

    Peer addPeer(String id, int endPoint);

    Peer getPeer(String id);

    void removePeer(String id);

    /**
     * Calling black box
     **/
    FirewallListener firewallListener();

    MediaConstraints pcConstraints();

    PeerConnectionFactory factory();

    LinkedList<PeerConnection.IceServer> ices();

    MediaStream local_stream();

    void sendMessage(String to, String type, JSONObject payload);

}
