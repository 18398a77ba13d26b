/*
 * Gson fills info and total from a comment page. Total counts the clip's comments, so it can
 * exceed the size of info. Info is null when absent.
 */
package cn.zenrevik.boom.http.bean.comment;

import cn.zenrevik.player.bean.CommentInfo;

import java.util.List;

/**
 * A page of a clip's comments (info) and the clip's comment count (total).
 */
public class CommentListResult {

    private List<CommentInfo> info;
    private int total;

    public List<CommentInfo> getInfo() {
        return info;
    }

    public void setInfo(List<CommentInfo> info) {
        this.info = info;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
