/*
 * Stand-in for the native WebRTC engine (org.webrtc of io.pristine:libjingle 11139, whose native
 * library cannot load on a JVM). Only the members that the project calls are here.
 */
package org.webrtc;

public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }
}
