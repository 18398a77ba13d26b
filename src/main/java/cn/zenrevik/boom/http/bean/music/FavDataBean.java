/*
 * Holds the result of a favourite action: the favourite count after the change and a status code.
 * isFaved treats only status 1 as favourited.
 */
package cn.zenrevik.boom.http.bean.music;

public class FavDataBean {

    private int favCount; //收藏之后的被收藏数量
    private int favStatus; //收藏状态

    public int getFavCount() {
        return favCount;
    }

    public void setFavCount(int favCount) {
        this.favCount = favCount;
    }

    public int getFavStatus() {
        return favStatus;
    }

    public void setFavStatus(int favStatus) {
        this.favStatus = favStatus;
    }

    /**
     * 收藏之后的状态 1 已收藏
     */
    public boolean isFaved() {
        return favStatus == 1;
    }
}
