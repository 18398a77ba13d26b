/*
 * Base for the clip feed's PhraseBean item providers, holding an externally set position that
 * subclasses compare with a holder's adapter position.
 */
package cn.zenrevik.boom.ui.musicclips.adapter;

import cn.zenrevik.player.bean.PhraseBean;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

public abstract class BaseClipsProvider extends BaseItemProvider<PhraseBean, BaseViewHolder> {

    protected int position;

    public void setPosition(int position) {
        this.position = position;
    }
}
