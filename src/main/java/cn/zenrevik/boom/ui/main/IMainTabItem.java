/*
 * A main-page tab that can be told to refresh its content.
 */
package cn.zenrevik.boom.ui.main;

/**
 * 主页面Tab页
 *
 */
public interface IMainTabItem {
    void refreshTab();
}
