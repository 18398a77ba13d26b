package cn.zenrevik.boom.ui.main;

/**
 * A single-callback view contract. Each implementer decides what onEmptyCallback does.
 */
public interface FindView {

    void onEmptyCallback();

}
