/*
 * Display contract for search keys: its caller pushes a list of key strings, a single key object,
 * a count and an integer status.
 */
package cn.zenrevik.boom.ui.search.view;

import cn.zenrevik.boom.http.bean.FindSearchKey;
import cn.zenrevik.common.base.LoadingCapable;

import java.util.List;

public interface SearchKeyView extends LoadingCapable {
    void showKeyList(List<String> list);

    void showSearchKey(FindSearchKey key);

    void setCount(int count);

    void setStatus(int status);
}
