package jp.selnedor.video.android.listeners;

import org.json.JSONObject;
import org.webrtc.MediaStream;

public interface IORenderListener {

    /**
     * Streams are keyed by the peer's end point, counted from 1, for both add and remove.
     */
    void onRemoveRemoteStream(int point);

    void onAddRemoteStream(MediaStream stream, int point);

    void on_local_stream(MediaStream stream);

    void register_newuser();

    /**
     * Used to resend an event with a regenerated auth field.
     */
    void sendData(String eventName, JSONObject jsonObject);

    void joinGroupMedia(int group_id);
}
