package jp.selnedor.video.android.models;

/**
 * One member of a group audio, as the server lists it; time is set when the member leaves.
 */
public class Grpaudio extends DataModel {

    private String device_id, name;
    private int staff_id;
    private long time;

    public String getDevice_id() {
        return device_id;
    }

    public int getStaff_id() {
        return staff_id;
    }

    /**
     * Stays 0 unless the server sent a time.
     */
    public long getTime() {
        return time;
    }
}
