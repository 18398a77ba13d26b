package cn.zenrevik.boom.ui.main;

/**
 * A single-callback view contract. Each implementer decides what onAction does.
 */
public interface FindView {

    void onAction();

}
