package jp.selnedor.video.android.socket;

import org.json.JSONObject;
import org.webrtc.MediaStream;

/**
 * Callbacks fired by IOHandler for socket events and by Peer for WebRTC events.
 */
public interface FirewallListener {

    /**
     * Socket Kepping
     **/

    void on_Newuser(JSONObject data);

    void on_GetLastMessage(JSONObject data);

    void onReceive_private_message(JSONObject data);

    void on_user_online(JSONObject data);
    void on_user_leave(JSONObject data);
    void on_seen_message(JSONObject data);

    /**
     * Group Message
     **/
    void onReceive_group_message(JSONObject data);

    /**
     *  My call events
     * */
    void on_my_call_started(JSONObject data);
    void on_my_call_stopped(JSONObject data);
    void on_my_call_cancelled(JSONObject data);

    /**
     *  response call events
     * */
    void onUserNotAnswer(int other_user_id);
    void on_response_call_by_other(JSONObject data);
    void on_accepted_call_by_other(JSONObject data);
    /**
     *  on id handler
     * */
    void on_receive_id(String id);
    void on_message_error(JSONObject data);

    /*** Caller ***/

    // #1 does webrtc object initialized yet?
    void onMediaOpened(boolean isGroupCall);

    // #2 handler for group calling
    void onGroupCalling(JSONObject data);

    // #3 when user leave the group call
    void onGroupLeave(JSONObject data);

    // #4 : when group calling was close
    void onGroupClosed(JSONObject data);

    // #5 : error  occurred on media event
    void onMediaFailure(SMException exception);

    // #6 : set start new call event
    void onMediaSuccess(JSONObject data);

    /**
     * Fired by Peer after a peer is removed because ICE reported DISCONNECTED.
     */
    void onMediaDisconnected();

    // #7 : handle current call event
    void onMediaStatusChanged(String status);

    // #8 : stop media event
    void onMediaStopped();

    void onCallingError(JSONObject data);
    void onCallMediaError(JSONObject data);

    void setAccepted_call_id(String id);

    /*** Stream ***/

    void on_local_stream(MediaStream mediaStream);

    // handle remove stream
    void onRemoveRemoteStream(int end_point_id);

    // handle add stream
    void onAddRemoteStream(MediaStream mStream, int end_point_id);

}
