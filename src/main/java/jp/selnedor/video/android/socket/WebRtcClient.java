/*
 * Connects one socket.io client, binds IOHandler's events to the listener, and turns relayed
 * signal messages into WebRTC work through one Command per type: init, offer, answer and
 * candidate. Peers live in a concurrent map keyed by remote device id. Each Peer holds one of
 * MAX_PEER endpoint slots, and the slot index plus one is what onRemoveRemoteStream receives.
 * Signalling is handled only while a local stream is open; disconnectLocalCamera closes the peers
 * and then releases the stream. add_PeerConnectionParameters must run before any call opens the
 * local stream, because openLocalStream uses factory and params.
 */
package jp.selnedor.video.android.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.selnedor.video.android.constant.IOState;
import jp.selnedor.video.android.listeners.Command;
import jp.selnedor.video.android.listeners.impl.AnswerCommand;
import jp.selnedor.video.android.listeners.impl.CandidateCommand;
import jp.selnedor.video.android.listeners.impl.InitCommand;
import jp.selnedor.video.android.listeners.impl.OfferCommand;
import jp.selnedor.video.android.models.Rcalling;
import jp.selnedor.video.android.utils.GsUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoSource;

/**
 * Owns the socket to the server, with every IOHandler event on it, and the media of calls: the
 * local stream, one Peer a remote device, and the signalling that the server relays between
 * devices as "signal" {to, type, payload}, arriving as {from, type, payload}.
 */
public class WebRtcClient implements IPeer {

    /**
     * Socket event names. signal carries both outgoing and relayed messages, signal_error payloads
     * go straight to onCallMediaError, and group_leave is emitted by leaveGroup.
     */
    public static final String signal = "signal";
    public static final String signal_error = "signal_error";
    public static final String group_leave = "group_leave";
    /**
     * How long an outgoing call rings before onUserNotAnswer.
     */
    public static final long NO_ANSWER_DELAY = 30000;
    /**
     * Cap on simultaneous peers; findEndPoint returns this value itself to mean that no slot is
     * free.
     */
    private static final int MAX_PEER = 8;

    /**
     * endPoints[i] is true while some Peer holds slot i. It is read and written only under this
     * object's monitor, in findEndPoint, addPeer and removePeer.
     */
    private final boolean[] endPoints = new boolean[MAX_PEER];
    private final Map<String, Peer> peers = new ConcurrentHashMap<>();
    private final LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<>();
    private final MediaConstraints pcConstraints = new MediaConstraints();
    private final Map<String, Command> commands = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FirewallListener firewallListener;
    private final Socket client;
    private PeerConnectionFactory factory;
    private PeerConnectionParameters params;
    /**
     * Read in onSignal to drop signals when no call is open; volatile so that a value written on
     * another thread is seen there.
     */
    private volatile MediaStream localMS;
    private VideoSource videoSource;
    private VideoCapturerAndroid videoCapturer;
    /**
     * Pending no-answer Runnable. It is replaced for each outgoing call and cancelled on an
     * incoming init or on disconnect.
     */
    private volatile Runnable noAnswer;
    /**
     * The group whose audio this device joined, or null.
     */
    private Integer group_id;

    public WebRtcClient(FirewallListener listener, String host) {
        this.firewallListener = listener;
        IO.Options options = new IO.Options();
        // forceNew gives each WebRtcClient its own connection rather than a shared manager, so
        // several clients in one process stay separate.
        options.forceNew = true;
        try {
            client = IO.socket(host, options);
        } catch (URISyntaxException ex) {
            // A malformed host fails construction at once, with the host as the message.
            throw new IllegalArgumentException(host, ex);
        }
        // Binds each IOHandler event name to its listener; client.off in onDestroy unbinds all of
        // them together with signal and signal_error.
        for (Map.Entry<String, Emitter.Listener> event : new IOHandler(listener).events.entrySet()) {
            client.on(event.getKey(), event.getValue());
        }
        client.on(signal, onSignal);
        client.on(signal_error, onSignalError);

        // Keys match the "type" of relayed messages; onSignal ignores any other type.
        commands.put("init", new InitCommand(this));
        commands.put("offer", new OfferCommand(this));
        commands.put("answer", new AnswerCommand(this));
        commands.put("candidate", new CandidateCommand(this));

        // Used for both offers and answers: ask to receive audio and video even when the local
        // stream carries audio only.
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
    }

    /*** Socket ***/

    public void connect() {
        client.connect();
    }

    public boolean isConnected() {
        return client.connected();
    }

    public void emitObjectMessage(String event, JSONObject data) {
        client.emit(event, data);
    }

    /**
     * Releases the media and closes the socket; no event reaches the listener afterwards.
     */
    public void onDestroy() {
        disconnectLocalCamera();
        client.off();
        client.disconnect();
    }

    /**
     * Runs the command of a relayed message, adding a Peer for a device that is not known yet. A
     * message without a local stream, such as a late one after the call ended, is dropped.
     */
    private final Emitter.Listener onSignal = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject data = (JSONObject) args[0];
            try {
                String type = data.getString("type");
                String from = data.getString("from");
                Command command = commands.get(type);
                // The localMS check is what drops late messages. A Peer slot is taken only after
                // both checks pass.
                if (command == null || localMS == null) {
                    return;
                }
                // An init means the other side is now connecting, so the outgoing call was
                // answered and the no-answer timer stops.
                if (type.equals("init")) {
                    handler.removeCallbacks(noAnswer);
                }
                // The first message from a device takes the lowest free slot. Example: with slots
                // 0 and 1 in use, a new sender gets slot 2. When all 8 slots are taken, the
                // message is dropped and no Peer is made.
                if (getPeer(from) == null) {
                    int endPoint = findEndPoint();
                    if (endPoint == MAX_PEER) {
                        return;
                    }
                    addPeer(from, endPoint);
                }
                // Runs only once the Peer exists, which every command relies on when it calls
                // getPeer(from).
                command.execute(type, data);
            } catch (JSONException ex) {
                // A missing type or from, or a JSON error inside a command, is only printed.
                ex.printStackTrace();
            }
        }
    };

    private final Emitter.Listener onSignalError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            firewallListener.onCallMediaError((JSONObject) args[0]);
        }
    };

    /*** Media ***/

    public void add_PeerConnectionParameters(Context context, PeerConnectionParameters params) {
        this.params = params;
        // openLocalStream dereferences factory and params, so this call has to come first.
        PeerConnectionFactory.initializeAndroidGlobals(context, true, params.videoCallEnabled,
                params.videoCodecHwAcceleration);
        factory = new PeerConnectionFactory();
    }

    /**
     * Opens the local stream for a call to other_id, which rings until NO_ANSWER_DELAY, or for the
     * audio of group other_id, which asks the members whose audio has joined to connect.
     */
    public void startLocalCamera(final int other_id, boolean is_group, boolean open_camera) {
        openLocalStream(is_group, open_camera);
        // Group path: group_id is remembered for leaveGroup, and no no-answer timer is started.
        if (is_group) {
            group_id = other_id;
            try {
                sendMessage(null, "init", new JSONObject().put("group_id", other_id));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return;
        }
        // Cancelling the previous Runnable first keeps at most one timer pending. A second call
        // within 30 s then cannot fire a stale onUserNotAnswer for the first target.
        handler.removeCallbacks(noAnswer);
        noAnswer = new Runnable() {
            @Override
            public void run() {
                firewallListener.onUserNotAnswer(other_id);
            }
        };
        handler.postDelayed(noAnswer, NO_ANSWER_DELAY);
    }

    /**
     * Opens the local stream and asks the caller's device to connect.
     */
    public void acceptUserCalling(Rcalling calling) {
        openLocalStream(false, calling.isOpen_camera());
        firewallListener.onMediaStatusChanged(IOState.ACCEPTED);
        try {
            // The payload is the Rcalling as JSON plus accepted_device_id. It goes to the caller's
            // device, F_identify_id, whose InitCommand then makes the offer.
            JSONObject payload = GsUtil.toJson(calling).put("accepted_device_id", calling.getF_identify_id());
            sendMessage(calling.getF_identify_id(), "init", payload);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private void openLocalStream(boolean is_group, boolean open_camera) {
        // If a stream already exists, no tracks are added again, but the three listener callbacks
        // below still fire.
        if (localMS == null) {
            localMS = factory.createLocalMediaStream("local");
            // Example: 640x480 at 30 fps becomes the constraints maxWidth "640", maxHeight "480"
            // and maxFrameRate "30". Without open_camera or videoCallEnabled the stream is audio
            // only.
            if (open_camera && params.videoCallEnabled) {
                MediaConstraints videoConstraints = new MediaConstraints();
                videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth", params.videoWidth + ""));
                videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight", params.videoHeight + ""));
                videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxFrameRate", params.videoFps + ""));
                // Starts on the front camera; switchCamera changes it later.
                videoCapturer = VideoCapturerAndroid.create(CameraEnumerationAndroid.getNameOfFrontFacingDevice(), null);
                videoSource = factory.createVideoSource(videoCapturer, videoConstraints);
                localMS.addTrack(factory.createVideoTrack("local_video", videoSource));
            }
            localMS.addTrack(factory.createAudioTrack("local_audio", factory.createAudioSource(new MediaConstraints())));
        }
        firewallListener.onMediaOpened(is_group);
        firewallListener.on_local_stream(localMS);
        firewallListener.onMediaStatusChanged(IOState.CONNECTING);
    }

    /**
     * Closes every peer.
     */
    public void disconnectUserCalling() {
        // ConcurrentHashMap allows removing entries while its key set is being iterated.
        for (String id : peers.keySet()) {
            removePeer(id);
        }
    }

    /**
     * Stops the ringing, closes every peer and releases the local stream.
     */
    public void disconnectLocalCamera() {
        // The timer and the peers are cleared before the localMS check, so they are cleared even
        // when no stream is open. The listener is told only when a stream was actually released.
        handler.removeCallbacks(noAnswer);
        disconnectUserCalling();
        if (localMS == null) {
            return;
        }
        localMS.dispose();
        localMS = null;
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
            videoCapturer = null;
        }
        firewallListener.onMediaStatusChanged(IOState.DISCONNECTED);
        firewallListener.onMediaStopped();
    }

    /**
     * Releases the group's peers and local audio and tells the server.
     */
    public void leaveGroup() {
        if (group_id == null) {
            return;
        }
        try {
            // If building the JSON fails, the leave is not emitted, but local teardown still runs.
            client.emit(group_leave, new JSONObject().put("group_id", group_id));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        group_id = null;
        disconnectLocalCamera();
    }

    public void toggleSound() {
        if (localMS != null) {
            toggle(localMS.audioTracks);
        }
    }

    public void toggleVideo() {
        if (localMS != null) {
            toggle(localMS.videoTracks);
        }
    }

    private static void toggle(List<? extends MediaStreamTrack> tracks) {
        for (MediaStreamTrack track : tracks) {
            // Flips each track on its own, so calling this twice restores the original state.
            track.setEnabled(!track.enabled());
        }
    }

    public void switchCamera() {
        if (videoCapturer != null) {
            // With a null handler the result of the switch is not reported.
            videoCapturer.switchCamera(null);
        }
    }

    /*** IPeer ***/

    private synchronized int findEndPoint() {
        for (int i = 0; i < MAX_PEER; i++) {
            if (!endPoints[i]) {
                return i;
            }
        }
        // MAX_PEER means every slot is taken; callers must check for it before addPeer.
        return MAX_PEER;
    }

    @Override
    public Peer addPeer(String id, int endPoint) {
        // addPeer does not check that endPoint is free; it trusts the caller's findEndPoint
        // result.
        Peer peer = new Peer(this, id, endPoint);
        synchronized (this) {
            endPoints[endPoint] = true;
        }
        peers.put(id, peer);
        return peer;
    }

    @Override
    public Peer getPeer(String id) {
        return peers.get(id);
    }

    @Override
    public void removePeer(String id) {
        // remove returns null for an unknown id, which makes a second removal of the same id a
        // no-op.
        Peer peer = peers.remove(id);
        if (peer == null) {
            return;
        }
        peer.pc.close();
        synchronized (this) {
            endPoints[peer.endPoint] = false;
        }
        // The listener receives the slot plus one, so slot 0 is stream 1.
        firewallListener.onRemoveRemoteStream(peer.endPoint + 1);
    }

    @Override
    public FirewallListener firewallListener() {
        return firewallListener;
    }

    @Override
    public MediaConstraints pcConstraints() {
        return pcConstraints;
    }

    @Override
    public PeerConnectionFactory factory() {
        return factory;
    }

    @Override
    public LinkedList<PeerConnection.IceServer> ices() {
        return iceServers;
    }

    @Override
    public MediaStream local_stream() {
        return localMS;
    }

    /**
     * Without "to", the server relays the message to the group named in the payload.
     */
    @Override
    public void sendMessage(String to, String type, JSONObject payload) {
        try {
            JSONObject message = new JSONObject();
            // org.json drops a key that is put with null, so a null to leaves "to" out of the
            // message. This is the group case.
            message.put("to", to);
            message.put("type", type);
            message.put("payload", payload);
            client.emit(signal, message);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
