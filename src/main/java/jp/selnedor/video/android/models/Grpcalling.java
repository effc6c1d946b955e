package jp.selnedor.video.android.models;

import jp.selnedor.video.android.utils.EUtil;

/**
 * Request to join a group audio; only name passes through the EUtil encoding.
 */
public class Grpcalling extends DataModel {

    private String device_id, name;
    private int group_id, staff_id;

    /**
     * Only name is encoded; the ids and device_id go out unchanged. Each call encodes the current
     * value once more.
     */
    public void encode() {
        name = EUtil.encode_msg(name);
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public void setStaff_id(int staff_id) {
        this.staff_id = staff_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
