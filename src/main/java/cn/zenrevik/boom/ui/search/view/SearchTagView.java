/*
 * Display contract for tag search: its caller sets the total tag count and pushes one page of tag
 * header children.
 */
package cn.zenrevik.boom.ui.search.view;

import cn.zenrevik.boom.http.bean.BasePagingListData;
import cn.zenrevik.boom.http.bean.find.TagHeaderChild;
import cn.zenrevik.common.base.LoadingCapable;

public interface SearchTagView extends LoadingCapable {
    void setTagCount(int count);
    void showTagPage(BasePagingListData<TagHeaderChild> pagingListData);
}
