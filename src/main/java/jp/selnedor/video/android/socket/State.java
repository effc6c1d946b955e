/*
 * Integer codes for a peer's signaling step. Peer starts at CONNECTING and passes its state into
 * SMException on failure.
 */
package jp.selnedor.video.android.socket;

public class State {
    public static final int CONNECTING = 0;
    public static final int OFFER = 1;
    public static final int REMOTE = 2;
    public static final int ANSWER = 3;
    public static final int ICE_CANDIDATE = 4;
}
