/*
 * Stand-in for the native WebRTC engine (org.webrtc of io.pristine:libjingle 11139, whose native
 * library cannot load on a JVM). Only the members that the project calls are here.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack extends MediaStreamTrack {
    private final List<VideoRenderer> renderers = new ArrayList<>();

    VideoTrack(String id) {
        super(id);
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }
}
