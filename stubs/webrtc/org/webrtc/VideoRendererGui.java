/*
 * Stand-in for the native WebRTC engine (org.webrtc of io.pristine:libjingle 11139, whose native
 * library cannot load on a JVM). Only the members that the project calls are here.
 */
package org.webrtc;

/**
 * The renderer stand-in keeps no surface: its renderers draw nothing.
 */
public class VideoRendererGui {

    public static synchronized VideoRenderer.Callbacks create(int x, int y, int width, int height,
                                                              RendererCommon.ScalingType scalingType, boolean mirror) {
        return new VideoRenderer.Callbacks() {
        };
    }

    public static synchronized void update(VideoRenderer.Callbacks renderer, int x, int y, int width, int height,
                                           RendererCommon.ScalingType scalingType, boolean mirror) {
    }

    public static synchronized void reset(VideoRenderer.Callbacks renderer) {
    }
}
