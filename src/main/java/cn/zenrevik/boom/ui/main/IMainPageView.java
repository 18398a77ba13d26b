/*
 * Callbacks the main page view offers: show a phrase, or switch page.
 */
package cn.zenrevik.boom.ui.main;

import cn.zenrevik.player.bean.PhraseBean;

/**
 * VIEW接口
 *
 */

public interface IMainPageView {

    void showPhrase(PhraseBean bean);

    void showPage(int pagePos);
}
