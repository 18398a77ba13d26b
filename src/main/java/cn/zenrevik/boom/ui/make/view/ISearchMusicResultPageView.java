package cn.zenrevik.boom.ui.make.view;

import cn.zenrevik.boom.http.bean.music.BaseSearchHttpResult;
import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.boom.http.bean.music.SearchAlbumBean;
import cn.zenrevik.boom.http.bean.music.SearchArtistBean;
import cn.zenrevik.boom.http.bean.music.SearchMusicBean;
import cn.zenrevik.common.base.BaseView;

/**
 * 搜索音乐结果页面相关View
 */

public interface ISearchMusicResultPageView extends BaseView {

    /**
     *  搜索结果（单曲）
     * @param bean 搜索的结果
     */
    void showMusicResult(BaseSearchHttpResult<SearchMusicBean> bean);

    /**
     * 搜索结果（艺人）
     * @param bean 搜索的结果
     */
    void showArtistResult(BaseSearchHttpResult<SearchArtistBean> bean);


    /**
     * 搜索失败
     * @param err 错误信息
     */
    void showSearchError(String err);


    /**
     * 请求Fav成功
     * @param tipsMessage 消息
     */
    void showFavoriteSuccess(String tipsMessage, FavDataBean data);


    /**
     * 收藏
     * @param msg 接口消息
     */
    void showUnfavoriteError(String msg);


    /**
     * 取消收藏
     * @param msg 接口消息
     */
    void showUnfavoriteSuccess(String msg, FavDataBean data);


    /**
     * 搜索结果（唱片）
     * @param bean 搜索的结果
     */
    void showAlbumResult(BaseSearchHttpResult<SearchAlbumBean> bean);


    /**
     * 隐藏加载进度
     */
    void hideLoading();


    /**
     * 显示无结果出错页面
     */
    void showEmptyState();

    /**
     * 显示网络出错页面
     */
    void showNetworkError();
}
