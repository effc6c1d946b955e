/*
 * Holds one private message from author_id to friend_id. Setters build the message, and getters
 * exist only for the two ids. baseContent converts the two human-readable fields to the EUtil form
 * and back, in place.
 */
package jp.selnedor.video.android.models;

import jp.selnedor.video.android.utils.EUtil;

/**
 * Private message payload; content and author_name pass through the EUtil encoding.
 */
public class Pmsg extends DataModel {

    /**
     * created, uniqueId and type are stored exactly as given; baseContent changes only author_name
     * and content.
     */
    private String author_name, content, created, uniqueId, type;
    private int author_id, friend_id;

    /**
     * Passing true encodes the human text and false decodes it, so calls must alternate.
     */
    public void baseContent(boolean isEncode) {
        // Both fields go through the same direction in one call, so after any call author_name and
        // content are in the same form.
        if (isEncode) {
            this.content = EUtil.encode_msg(content);
            this.author_name = EUtil.encode_msg(author_name);
        } else {
            this.content = EUtil.decode_msg(content);
            this.author_name = EUtil.decode_msg(author_name);
        }
    }

    public int getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(int author_id) {
        this.author_id = author_id;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public int getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(int friend_id) {
        this.friend_id = friend_id;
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
