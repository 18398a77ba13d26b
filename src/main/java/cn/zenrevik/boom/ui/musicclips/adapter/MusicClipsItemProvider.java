/*
 * Base for PhraseBean item providers, holding a position that ImageItemProvider.resumePlayback
 * compares with a holder's adapter position.
 */
package cn.zenrevik.boom.ui.musicclips.adapter;

import cn.zenrevik.player.bean.PhraseBean;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

public abstract class MusicClipsItemProvider extends BaseItemProvider<PhraseBean, BaseViewHolder> {

    protected int position;

    public void setPosition(int position) {
        this.position = position;
    }
}
