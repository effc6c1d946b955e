package jp.selnedor.video.android.models;

/**
 * Online state of one user: status is "on" or "off".
 */
public class Profile extends DataModel {

    private int user_id;
    /**
     * Either "on" or "off", the value ChatExample compares against.
     */
    private String status;

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
