/*
 * Stand-in for the native WebRTC engine (org.webrtc of io.pristine:libjingle 11139, whose native
 * library cannot load on a JVM). Only the members that the project calls are here.
 */
package org.webrtc;

import java.util.LinkedList;

public class MediaStream {
    public final LinkedList<AudioTrack> audioTracks = new LinkedList<>();
    public final LinkedList<VideoTrack> videoTracks = new LinkedList<>();
    private final String label;

    MediaStream(String label) {
        this.label = label;
    }

    public boolean addTrack(AudioTrack track) {
        return audioTracks.add(track);
    }

    public boolean addTrack(VideoTrack track) {
        return videoTracks.add(track);
    }

    /**
     * Only empties the lists; WebRTC also frees the native stream.
     */
    public void dispose() {
        audioTracks.clear();
        videoTracks.clear();
    }

    public String label() {
        return label;
    }
}
