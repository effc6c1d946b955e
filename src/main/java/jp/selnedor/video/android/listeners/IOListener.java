/*
 * Callbacks that IOFirewallListener raises after it has filtered and parsed socket and media
 * events. Message and call callbacks receive the inner "data" object of the event, or null when it
 * is missing. In onReceiveCallCancel and onReceiveCallEnd, current_peers is true only when the
 * event comes from the device recorded as the accepted call peer. The media callbacks are passed
 * through unchanged from the FirewallListener media hooks.
 */
package jp.selnedor.video.android.listeners;

import java.util.List;

import jp.selnedor.video.android.models.Grpaudio;
import jp.selnedor.video.android.socket.SMException;

import org.json.JSONObject;

public interface IOListener {
    void onGetLastMessage(JSONObject data);

    void onReceive_private_message(JSONObject data);

    void onReceive_group_message(JSONObject data);

    void on_user_online(JSONObject data);

    void on_seen_message(JSONObject data);

    void onUserNotAnswer(int userID);

    void onCallRejectByUser(JSONObject data);

    void onCallAcceptedByUser(JSONObject data);

    void onReceiveHangDownFromUser(JSONObject data);

    void onInComingCall(JSONObject data);

    void onReceiveCallCancel(JSONObject data, boolean current_peers);

    void onReceiveCallEnd(JSONObject data, boolean current_peers);

    void onAudioGroupOpened(int group_id);

    void onAudioGroupClosed(int group_id);

    void onUserJoinGroup(int group_id, List<Grpaudio> users);

    void onUserLeaveGroup(int group_id, int user_id, String device_id, long time);

    void onMediaOpened(boolean isGroupCall);

    void onMediaFailure(SMException ex);

    void onMediaSuccess(JSONObject data);

    void onMediaDisconnected();

    void onMediaStopped();

    void onMediaStatusChanged(String data);

    void onCallingError(JSONObject jsonObject);
}
