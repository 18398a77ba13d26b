/*
 * Contract for enabling or disabling pager swiping by position.
 */
package cn.zenrevik.boom.ui.main;

public interface PagerScrollable {

    void setCanScroll(int position);
}
