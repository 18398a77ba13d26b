/*
 * Wraps one chosen music search result so it can be passed on as an event; the bean can be
 * replaced after construction.
 */
package cn.zenrevik.boom.event;

import cn.zenrevik.boom.http.bean.music.SearchMusicBean;

public class ChooseMusicEvent {
    private SearchMusicBean mBean;

    public ChooseMusicEvent(SearchMusicBean bean) {
        mBean = bean;
    }

    public SearchMusicBean getBean() {
        return mBean;
    }

    public void setBean(SearchMusicBean bean) {
        mBean = bean;
    }
}
