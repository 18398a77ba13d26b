/*
 * Gson fills these fields by name from one page of a list answer. Keys the server leaves out stay
 * null for the lists and 0 for the numbers.
 */
package cn.zenrevik.boom.http.bean;

import java.util.List;

/**
 * One page of a list: the items, the total count, the page number (pn, from 1), a result flag
 * (1 = done, for the publish calls) and, for searches, recommended items to show when the page
 * is empty (searchRcmList).
 */
public class BasePagingListData<T> {

    private List<T> list;
    private int total;
    /**
     * pn reads 0, not 1, when the answer has no page number.
     */
    private int pn;
    /**
     * A missing flag reads as 0, which is not the done value 1.
     */
    private int result;
    /**
     * Holds the same item type as list, and is null rather than empty when the key is absent.
     */
    private List<T> searchRcmList;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPn() {
        return pn;
    }

    public void setPn(int pn) {
        this.pn = pn;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<T> getSearchRcmList() {
        return searchRcmList;
    }

    public void setSearchRcmList(List<T> searchRcmList) {
        this.searchRcmList = searchRcmList;
    }
}
