/*
 * Call payload naming the caller by id and name, the other user's id, the event name and a caller
 * identifier, with flags for a group call and an open camera.
 */
package jp.selnedor.video.android.models;

import jp.selnedor.video.android.utils.EUtil;

public class Calling extends DataModel {

    private String author_name, event_name, from_identify;
    private int author_id, other_id;
    private boolean group_calling, open_camera;

    /**
     * true runs author_name through EUtil.encode_msg and false through EUtil.decode_msg, leaving
     * every other field untouched. Each call transforms the current value, so two calls with the
     * same flag apply the transform twice.
     */
    public void encode(boolean encode) {
        if (encode) {
            author_name = EUtil.encode_msg(getAuthor_name());
        } else {
            author_name = EUtil.decode_msg(getAuthor_name());
        }
    }

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public String getFrom_identify() {
        return from_identify;
    }

    public void setFrom_identify(String from_identify) {
        this.from_identify = from_identify;
    }

    public int getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(int author_id) {
        this.author_id = author_id;
    }

    public int getOther_id() {
        return other_id;
    }

    public void setOther_id(int other_id) {
        this.other_id = other_id;
    }

    public boolean isGroup_calling() {
        return group_calling;
    }

    public void setGroup_calling(boolean group_calling) {
        this.group_calling = group_calling;
    }

    public boolean isOpen_camera() {
        return open_camera;
    }

    public void setOpen_camera(boolean open_camera) {
        this.open_camera = open_camera;
    }
}
