/*
 * Stand-in for the native WebRTC engine (org.webrtc of io.pristine:libjingle 11139, whose native
 * library cannot load on a JVM). Only the members that the project calls are here.
 */
package org.webrtc;

public class MediaStreamTrack {
    private final String id;
    private boolean enabled = true;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }
}
