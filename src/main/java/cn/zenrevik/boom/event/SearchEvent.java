/*
 * Keyword is fixed once constructed and passed on exactly as given, with no trimming.
 */
package cn.zenrevik.boom.event;

/**
 * 搜索事件: carries the keyword to the result pages; may be null or empty.
 */
public class SearchEvent {

    private String keyWord;

    public SearchEvent(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getKeyWord() {
        return keyWord;
    }
}
