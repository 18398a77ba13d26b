/*
 * Event wrapping one PhraseBean, set at construction and replaceable later through setInfo, with
 * no other state.
 */
package cn.zenrevik.boom.event;

import cn.zenrevik.player.bean.PhraseBean;

public class UploadEvent {

    private PhraseBean info;

    public UploadEvent(PhraseBean info) {
        this.info = info;
    }

    public PhraseBean getInfo() {
        return info;
    }

    public void setInfo(PhraseBean info) {
        this.info = info;
    }
}
