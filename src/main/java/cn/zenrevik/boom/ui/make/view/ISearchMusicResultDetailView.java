package cn.zenrevik.boom.ui.make.view;

import cn.zenrevik.boom.http.bean.music.BaseSearchHttpResult;
import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.boom.http.bean.music.SearchMusicBean;
import cn.zenrevik.common.base.BaseView;

/**
 * 搜索音乐结果页面相关View
 */

public interface ISearchMusicResultDetailView extends BaseView {

    /**
     *  搜索结果（单曲）
     * @param data 搜索的结果
     */
    void showMusicResult(BaseSearchHttpResult<SearchMusicBean> data);

    /**
     * 搜索失败
     * @param err 错误信息
     */
    void showSearchError(String err);


    /**
     * 请求Fav成功
     * @param tipsMessage 消息
     */
    void showFavoriteSuccess(String tipsMessage, FavDataBean b);


    /**
     * 收藏
     * @param msg 接口消息
     */
    void showUnfavoriteError(String msg);


    /**
     * 取消收藏
     * @param msg 接口消息
     */
    void showUnfavoriteSuccess(String msg, FavDataBean b);

    /**
     * Hides the loading indicator once a search or favorite request ends.
     */
    void hideLoading();
}
