/*
 * User record carried as a payload and compared by BasicModel.save, holding a numeric id, email,
 * username, a calling flag, a device id and a client id.
 */
package jp.selnedor.video.android.models;

import jp.selnedor.video.android.utils.EUtil;

public class IOUser extends DataModel {

    private int userid;
    private String email;
    private String username;
    private boolean calling;
    private String deviceId, client_id;

    /**
     * true passes username and email through EUtil.encode_msg and false through EUtil.decode_msg.
     * Ids and the calling flag are not touched.
     */
    public void baseContent(boolean isEncode) {
        if (isEncode) {
            this.username = EUtil.encode_msg(username);
            this.email = EUtil.encode_msg(email);
        } else {
            this.username = EUtil.decode_msg(username);
            this.email = EUtil.decode_msg(email);
        }
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isCalling() {
        return calling;
    }

    public void setCalling(boolean calling) {
        this.calling = calling;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * A null or empty client id reads as "0", so BasicModel.setUp always receives a non-empty
     * value for its auth string, e.g. "7-<time>-0-<device>".
     */
    public String getClient_id() {
        if (client_id == null || client_id.isEmpty()) {
            return "0";
        }
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

}
