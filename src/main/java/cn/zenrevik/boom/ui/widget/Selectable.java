/*
 * Lets an object report whether it is currently selected.
 */
package cn.zenrevik.boom.ui.widget;

public interface Selectable {
    boolean isSelected();
}
