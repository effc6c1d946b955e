/*
 * Serializable envelope for socket events. setUp stamps it with the current user's id, device id
 * and client id, an event name and a nanoTime string, then builds auth from those values, while
 * data carries any DataModel payload. save compares the envelope's user and device against a given
 * IOUser. On a full match it copies the envelope's client id into that user and persists it
 * through IUserSaving, and in every case it returns one of the four status codes.
 */
package jp.selnedor.video.android.models;

import android.util.Log;

import java.io.Serializable;

import jp.selnedor.video.android.socket.IUserSaving;
import jp.selnedor.video.android.utils.AuthUtil;

public class BasicModel implements Serializable {

    /**
     * Return codes of save: GUEST when the user is null, SAME_DEVICE when both user id and device
     * id match, SAME_USER when only the user id matches, and NONE otherwise.
     */
    public static final int GUEST = 0, NONE = 1, SAME_USER = 2, SAME_DEVICE = 3;

    private int user_id;
    private DataModel data;
    private String auth;
    private String event;
    private String time;
    private String device_id;
    private String client_id;
    private String os;

    public static BasicModel instance() {
        return new BasicModel();
    }

    /**
     * Initialize the Basic model
     *
     * @param mUser      keep the current info of user
     * @param event_name set event name
     */

    public synchronized void setUp(IOUser mUser, String event_name) {
        this.event = event_name;
        // nanoTime is a monotonic counter, not wall-clock time; it goes into the auth content, so
        // tokens built at different moments differ.
        this.time = System.nanoTime() + "";
        this.user_id = mUser.getUserid();
        this.device_id = mUser.getDeviceId();
        this.client_id = mUser.getClient_id();
        this.os = "android";
        // Must run after every field above is set, because the token is built from them.
        generate_authorized();
    }

    public synchronized int save(IUserSaving mUserSaving, IOUser mUser) {
        if (mUser == null) {
            Log.e("save", "save1");
            return GUEST;
        }
        // User ids must be equal, while device ids compare case-insensitively, so "ABC" matches
        // "abc".
        if (this.user_id == mUser.getUserid() && this.device_id.equalsIgnoreCase(mUser.getDeviceId())) {
            // The user takes on the client id this envelope carries before it is handed to
            // saveUserPref.
            mUser.setClient_id(this.getClient_id());
            mUserSaving.saveUserPref(mUser);
            Log.e("save", "save2");
            return SAME_DEVICE;
        } else if (this.user_id == mUser.getUserid()) {
            Log.e("save", "save3");
            return SAME_USER;
        }
        Log.e("save", "save4");
        return NONE;
    }

    public void generate_authorized() {
        // Joins user_id, time, client_id and device_id with dashes, e.g. 7, 123456789, 0 and dev1
        // give "7-123456789-0-dev1". A null field appears as the text "null".
        StringBuilder content = new StringBuilder();
        content.append(user_id)
                .append("-")
                .append(time)
                .append("-")
                .append(client_id)
                .append("-")
                .append(device_id);
        // The joined string is passed to AuthUtil.auth, and its result becomes the auth value sent
        // with the envelope.
        this.auth = AuthUtil.auth(content.toString());
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public DataModel getData() {
        return data;
    }

    public void setData(DataModel data) {
        this.data = data;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }
}
