/*
 * Stand-in for the native WebRTC engine (org.webrtc of io.pristine:libjingle 11139, whose native
 * library cannot load on a JVM). Only the members that the project calls are here.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes its local streams' tracks in the SDP text ("v=0", then "a=msid:LABEL" and one
 * "m=audio ID" or "m=video ID" line a track), reads the same text back from the remote side, and
 * calls its observers at once on the calling thread. After close no event comes.
 */
public class PeerConnection {

    /**
     * The stub declares no signaling states, while the library's enum has constants such as STABLE
     * and CLOSED.
     */
    public enum SignalingState {}

    /**
     * Only DISCONNECTED is declared here, while the library also has NEW, CHECKING, CONNECTED,
     * COMPLETED, FAILED and CLOSED.
     */
    public enum IceConnectionState { DISCONNECTED }

    public enum IceGatheringState {}

    public static class IceServer {}

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SessionDescription remoteDescription;
    private boolean closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public synchronized boolean addStream(MediaStream stream) {
        return !closed && localStreams.add(stream);
    }

    /**
     * The constraints are ignored in this stub, while the library reads offer options such as
     * OfferToReceiveAudio and OfferToReceiveVideo from them.
     */
    public synchronized void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        describe(sdpObserver, SessionDescription.Type.OFFER);
    }

    public synchronized void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (!closed && remoteDescription == null) {
            sdpObserver.onCreateFailure("no remote offer to answer");
            return;
        }
        describe(sdpObserver, SessionDescription.Type.ANSWER);
    }

    private void describe(SdpObserver sdpObserver, SessionDescription.Type type) {
        if (closed) {
            return;
        }
        StringBuilder sdp = new StringBuilder("v=0\r\n");
        for (MediaStream stream : localStreams) {
            sdp.append("a=msid:").append(stream.label()).append("\r\n");
            for (AudioTrack track : stream.audioTracks) {
                sdp.append("m=audio ").append(track.id()).append("\r\n");
            }
            for (VideoTrack track : stream.videoTracks) {
                sdp.append("m=video ").append(track.id()).append("\r\n");
            }
        }
        sdpObserver.onCreateSuccess(new SessionDescription(type, sdp.toString()));
    }

    /**
     * Yields one host candidate once the local description is set.
     */
    public synchronized void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (closed) {
            return;
        }
        sdpObserver.onSetSuccess();
        observer.onIceCandidate(new IceCandidate("audio", 0, "candidate:1 1 udp 2130706431 localhost 9 typ host"));
    }

    public synchronized void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (closed) {
            return;
        }
        String[] lines = sdp.description == null ? new String[0] : sdp.description.split("\r\n");
        MediaStream stream = null;
        boolean readable = lines.length > 0 && lines[0].equals("v=0");
        for (int i = 1; readable && i < lines.length; i++) {
            String line = lines[i];
            if (line.startsWith("a=msid:")) {
                stream = new MediaStream(line.substring(7));
            } else if (stream != null && line.startsWith("m=audio ")) {
                stream.addTrack(new AudioTrack(line.substring(8)));
            } else if (stream != null && line.startsWith("m=video ")) {
                stream.addTrack(new VideoTrack(line.substring(8)));
            } else {
                readable = false;
            }
        }
        if (!readable) {
            sdpObserver.onSetFailure("cannot read the " + sdp.type.canonicalForm() + " description");
            return;
        }
        remoteDescription = sdp;
        if (stream != null) {
            observer.onAddStream(stream);
        }
        sdpObserver.onSetSuccess();
    }

    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        return !closed && remoteDescription != null && remoteCandidates.add(candidate);
    }

    public synchronized void close() {
        closed = true;
    }
}
