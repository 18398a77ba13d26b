/*
 * Contract for a screen that shows a phrase, a list of tags, and replaces the text of the tag at a
 * given index.
 */
package cn.zenrevik.boom.ui.make.view2;

import cn.zenrevik.boom.http.bean.video.TagBean;
import cn.zenrevik.common.base.LoadingCapable;
import cn.zenrevik.player.bean.PhraseBean;

import java.util.List;

public interface TagView extends LoadingCapable {

    void showPhrase(PhraseBean bean);

    void showTags(List<TagBean> list);

    void showTagAt(int index, String text);
}
