/*
 * Declares the callbacks a music play screen implements: song name, cover and share URLs, the
 * current Music, favourite state and data for a login user id, tips, favourite results and
 * loading.
 */
package cn.zenrevik.boom.ui.musicplay.view;

import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.common.base.BaseView;
import cn.zenrevik.player.bean.Music;

public interface IMusicPlayView extends BaseView {

    void showSongName(String songName);

    void showCoverUrl(String coverUrl);

    void showShareUrl(String shareUrl);

    void showMusic(Music music);

    void updateFavState(String loginUserId, boolean isFav);

    void showFavData(String loginUserId, FavDataBean bean);

    void showTip(String message, String phraseId);

    /**
     * Carries the favourite data together with the message.
     */
    void showFavResult(String message, FavDataBean bean);

    void showFavDetail(String loginUserId, FavDataBean bean);

    void showLoading();

    void hideLoading();
}
