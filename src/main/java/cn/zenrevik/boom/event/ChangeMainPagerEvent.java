/*
 * Immutable pair of a user id and a pager position, both fixed at construction; the position is
 * passed on unchecked, so a receiver must range-check it.
 */
package cn.zenrevik.boom.event;

/**
 * Asks the main pager to switch to the page at position and show the user uid there.
 */
public class ChangeMainPagerEvent {

    private String uid;
    private int position;

    public ChangeMainPagerEvent(String uid, int position) {
        this.uid = uid;
        this.position = position;
    }

    public String getUid() {
        return uid;
    }

    public int getPosition() {
        return position;
    }
}
