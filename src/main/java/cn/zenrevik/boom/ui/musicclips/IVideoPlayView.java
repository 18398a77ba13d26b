/*
 * Callbacks for a clip-playing screen: paging progress, a page of phrase items to replace or
 * extend the list, and a video's collect result.
 */
package cn.zenrevik.boom.ui.musicclips;

import cn.zenrevik.boom.http.bean.BaseListData;
import cn.zenrevik.boom.http.bean.video.CollectVideoResult;
import cn.zenrevik.common.base.BaseView;
import cn.zenrevik.player.bean.PhraseBean;

public interface IVideoPlayView extends BaseView {

    void showPageProgress(int position, int next);

    void showPhrases(BaseListData<PhraseBean> data, boolean refresh);

    void showCollectResult(CollectVideoResult result, String videoId);

}
