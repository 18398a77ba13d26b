/*
 * Event carrying the PhraseBean of a collected video; the setter lets receivers swap the bean
 * afterwards.
 */
package cn.zenrevik.boom.event;

import cn.zenrevik.player.bean.PhraseBean;

/**
 * 收藏视频事件
 */

public class CollectVideoEvent {

    private PhraseBean mBean;

    public CollectVideoEvent(PhraseBean bean) {
        mBean = bean;
    }

    public PhraseBean getBean() {
        return mBean;
    }

    public void setBean(PhraseBean bean) {
        mBean = bean;
    }
}
