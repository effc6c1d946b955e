/*
 * Call-response payload naming the sender by staff id and identifier and the target by author id
 * and identifier, with an event name and flags for a group call and an open camera. Its names
 * differ from Calling's, group_call against group_calling and from_staff_id against author_id, so
 * the two classes do not map onto each other by field name.
 */
package jp.selnedor.video.android.models;

public class Rcalling extends DataModel {

    private String f_identify_id, t_identify_id, event_name;
    private int from_staff_id, to_author_id;
    private boolean open_camera, group_call;

    public boolean isGroup_call() {
        return group_call;
    }

    public void setGroup_call(boolean group_call) {
        this.group_call = group_call;
    }

    public int getTo_author_id() {
        return to_author_id;
    }

    public void setTo_author_id(int to_author_id) {
        this.to_author_id = to_author_id;
    }

    public void setFrom_staff_id(int from_staff_id) {
        this.from_staff_id = from_staff_id;
    }

    public int getFrom_staff_id() {
        return from_staff_id;
    }

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public String getF_identify_id() {
        return f_identify_id;
    }

    public void setF_identify_id(String f_identify_id) {
        this.f_identify_id = f_identify_id;
    }

    public String getT_identify_id() {
        return t_identify_id;
    }

    public void setT_identify_id(String t_identify_id) {
        this.t_identify_id = t_identify_id;
    }

    public boolean isOpen_camera() {
        return open_camera;
    }

    public void setOpen_camera(boolean open_camera) {
        this.open_camera = open_camera;
    }
}
