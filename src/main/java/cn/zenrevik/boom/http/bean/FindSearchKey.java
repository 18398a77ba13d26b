/*
 * Gson reads the words from the "hot" key; the list is null when the answer has none.
 */
package cn.zenrevik.boom.http.bean;

import java.util.List;

/**
 * The hot search words of the search page.
 */
public class FindSearchKey {

    private List<String> hot;

    public List<String> getHot() {
        return hot;
    }

    public void setHot(List<String> hot) {
        this.hot = hot;
    }
}
