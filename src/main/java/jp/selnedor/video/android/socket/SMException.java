package jp.selnedor.video.android.socket;

/**
 * A media failure, tagged with the Peer's State at the time it happened.
 */
public class SMException extends Exception {

    /**
     * One of the State constants. For example, it is REMOTE when setting a remote description
     * failed.
     */
    public final int state;

    public SMException(int state, String message) {
        super(message);
        this.state = state;
    }
}
