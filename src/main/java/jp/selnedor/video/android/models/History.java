/*
 * Payload holding two long markers, last_gm and last_pm, both set to 0 by the constructor.
 */
package jp.selnedor.video.android.models;

public class History extends DataModel {

    private long last_gm, last_pm;

    public History() {
        last_gm = 0; // initialize the last gm
        last_pm = 0; // initialize the last pm
    }

    public long getLast_gm() {
        return last_gm;
    }

    public void setLast_gm(long last_gm) {
        this.last_gm = last_gm;
    }

    public long getLast_pm() {
        return last_pm;
    }

    public void setLast_pm(long last_pm) {
        this.last_pm = last_pm;
    }
}
