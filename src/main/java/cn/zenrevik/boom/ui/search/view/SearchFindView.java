/*
 * Display contract for a find screen: its caller pushes a topic result, a section count and a list
 * of sections, and switches loading and empty states.
 */
package cn.zenrevik.boom.ui.search.view;

import cn.zenrevik.boom.http.bean.FindTopicResult;
import cn.zenrevik.boom.http.bean.find.FindSection;
import cn.zenrevik.common.base.LoadingCapable;

import java.util.List;

public interface SearchFindView extends LoadingCapable {
    void showTopicResult(FindTopicResult result);

    void setSectionCount(int count);

    void showSections(List<FindSection> sections);

    void showLoading();
    void hideLoading();
    void showEmpty();
}
