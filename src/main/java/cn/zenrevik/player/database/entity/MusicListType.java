/*
 * Fixed LISTID values for the two song lists of the music table.
 */
package cn.zenrevik.player.database.entity;

/**
 * The song lists kept in the "music" table (MusicEntityDao), told apart by the LISTID column.
 */
public enum MusicListType {
    /** Songs a guest has liked, kept on the device until they are synced. */
    LOCAL_FAV_LIST(1),
    /** Songs played lately. */
    PLAY_HISTORY(2);

    /**
     * Rows store this number, so changing one stops stored rows from matching their list.
     */
    private final long listid;

    MusicListType(long listid) {
        this.listid = listid;
    }

    public long getListid() {
        return listid;
    }
}
