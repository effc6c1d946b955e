package jp.selnedor.video.android.models;

import jp.selnedor.video.android.utils.EUtil;

/**
 * Group message payload; friend_ids lists the receivers as "1;2;3;".
 */
public class Gmsg extends DataModel {

    private String friend_ids, author_name, content, created, uniqueId, type;
    private int author_id, group_id;

    /**
     * Passing true encodes the human text and false decodes it, so calls must alternate.
     */
    public void encodeContent(boolean encode) {
        // Only content and author_name change. The ids, created, uniqueId and type go out as they
        // are.
        if (encode) {
            content = EUtil.encode_msg(content);
            author_name = EUtil.encode_msg(author_name);
        } else {
            content = EUtil.decode_msg(content);
            author_name = EUtil.decode_msg(author_name);
        }
    }

    /**
     * True when the user wrote the message or is one of its receivers.
     */
    public boolean is_same_group(int user_id) {
        // The author belongs to the group even when absent from friend_ids.
        if (author_id == user_id) {
            return true;
        }
        // Without a receiver list, only the author matches.
        if (friend_ids == null) {
            return false;
        }
        // split drops the trailing empty part of "1;2;3;" and trim accepts padded ids. For
        // example, user 2 matches "1; 2;" and user 4 does not.
        for (String id : friend_ids.split(";")) {
            if (id.trim().equals(String.valueOf(user_id))) {
                return true;
            }
        }
        return false;
    }

    public void setFriend_ids(String friend_ids) {
        this.friend_ids = friend_ids;
    }

    public void setAuthor_id(int author_id) {
        this.author_id = author_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
