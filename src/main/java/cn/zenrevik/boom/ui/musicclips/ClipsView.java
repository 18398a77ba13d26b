/*
 * View contract for the music clips screen: shows phrase lists (single or paged with refresh and
 * has-more flags), playback progress, a collect result, one selected phrase, clip errors with a
 * count, and an end-of-load signal.
 */
package cn.zenrevik.boom.ui.musicclips;

import cn.zenrevik.boom.http.bean.video.CollectVideoResult;
import cn.zenrevik.common.base.LoadingCapable;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.PhraseBean;

import java.util.List;

public interface ClipsView extends LoadingCapable {

    void showPhrases(List<PhraseBean> phrases, boolean aBoolean);


    void showPlayProgress(int currentPosition, int duration) ;
    void showCollectResult(CollectVideoResult collectVideoResult, String msg);

    void showPhrase(Music music,PhraseBean bean);

    void showClipError(String msg, int clipCount);

    public void showPhrasesPage(List<PhraseBean> phrases, boolean refresh, boolean hasMore);

    void onLoadFinished();
}
