package cn.zenrevik.boom.ui.make.view;

import cn.zenrevik.boom.http.bean.BaseListData;
import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.common.base.BaseView;
import cn.zenrevik.player.bean.Music;

/**
 * 搜索音乐相关View
 */

public interface ISearchMusicView extends BaseView {




    /**
     * 显示歌曲列表
     */
    void showMusicList(BaseListData<Music> bean);


    /**
     * 显示获取错误
     * @param bean 接口错误
     */
    void showApiError(ApiException bean);


    /**
     * 搜索失败
     * @param err 错误信息
     */
    void showSearchError(String err);


    /**
     * 请求Fav成功
     * @param tipsMessage 消息
     */
    void showFavoriteSuccess(String tipsMessage, FavDataBean favDataBean);


    /**
     * 收藏
     * @param msg 接口消息
     */
    void showUnfavoriteError(String msg);


    /**
     * 取消收藏
     * @param msg 接口消息
     */
    void showUnfavoriteSuccess(String msg, FavDataBean favDataBean);


}
