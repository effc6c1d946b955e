/*
 * Payload recording seen messages between author_id and other_id, with a private_message flag and
 * an int bookmarked value.
 */
package jp.selnedor.video.android.models;

public class SeenMsg extends DataModel {

    private int author_id, other_id, bookmarked;
    private boolean private_message;

    /**
     * bookmarked starts at 0, which is the same as Java's default for an int field.
     */
    public SeenMsg(){
        this.bookmarked = 0;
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

    public boolean isPrivate_message() {
        return private_message;
    }

    public void setPrivate_message(boolean private_message) {
        this.private_message = private_message;
    }

    public int getBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(int bookmarked) {
        this.bookmarked = bookmarked;
    }
}
