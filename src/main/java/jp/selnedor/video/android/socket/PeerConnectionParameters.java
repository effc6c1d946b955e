/*
 * Immutable bundle of media settings. Every field is final and is set once in the constructor, in
 * the same order as the parameters. A caller must therefore pass all twelve values positionally in
 * exactly that order.
 */
package jp.selnedor.video.android.socket;

/**
 * Media settings handed to WebRtcClient.add_PeerConnectionParameters.
 */
public class PeerConnectionParameters {
    /**
     * WebRtcClient reads this twice. At factory setup it enables video globally. When the local
     * stream opens, a camera track is added only if this and the call's open_camera are both true.
     */
    public final boolean videoCallEnabled;
    public final boolean loopback;
    /**
     * Width, height and fps become the maxWidth, maxHeight and maxFrameRate constraints of the
     * local video source.
     */
    public final int videoWidth;
    public final int videoHeight;
    public final int videoFps;
    public final int videoMaxBitrate;
    public final int videoStartBitrate;
    public final String videoCodec;
    /**
     * Passed to PeerConnectionFactory.initializeAndroidGlobals together with videoCallEnabled.
     */
    public final boolean videoCodecHwAcceleration;
    public final int audioStartBitrate;
    public final String audioCodec;
    public final boolean cpuOveruseDetection;

    public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, int videoWidth, int videoHeight,
                                    int videoFps, int videoMaxBitrate, int videoStartBitrate, String videoCodec,
                                    boolean videoCodecHwAcceleration, int audioStartBitrate, String audioCodec,
                                    boolean cpuOveruseDetection) {
        this.videoCallEnabled = videoCallEnabled;
        this.loopback = loopback;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoFps = videoFps;
        this.videoMaxBitrate = videoMaxBitrate;
        this.videoStartBitrate = videoStartBitrate;
        this.videoCodec = videoCodec;
        this.videoCodecHwAcceleration = videoCodecHwAcceleration;
        this.audioStartBitrate = audioStartBitrate;
        this.audioCodec = audioCodec;
        this.cpuOveruseDetection = cpuOveruseDetection;
    }
}
