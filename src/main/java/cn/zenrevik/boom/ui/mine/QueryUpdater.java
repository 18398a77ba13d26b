package cn.zenrevik.boom.ui.mine;

public interface QueryUpdater {
    /**
     * 更新作品列表的Query
     *
     * @param uid     用户ID
     * @param keyword Query
     */
    void updateQuery(String uid, String songName, String singerName, String category, String keyword);
}
