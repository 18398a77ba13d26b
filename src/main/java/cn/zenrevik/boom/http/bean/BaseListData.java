/*
 * Carries one list read by Gson from the "list" key; it is null when the key is missing.
 */
package cn.zenrevik.boom.http.bean;

import java.util.List;

/**
 * A plain list answer: {"list": [...]}.
 */
public class BaseListData<T> {

    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
