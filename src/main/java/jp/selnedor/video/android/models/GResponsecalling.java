package jp.selnedor.video.android.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Group audio event from the server: status "opened" for a new group, and its members.
 */
public class GResponsecalling extends DataModel {

    private String status;
    private int group_id;
    /**
     * Starts empty, so a model built without members holds an empty list rather than null.
     */
    private List<Grpaudio> data = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public int getGroup_id() {
        return group_id;
    }

    public List<Grpaudio> getData() {
        return data;
    }
}
