/*
 * Holds one tab index fixed at construction; no range check is made here.
 */
package cn.zenrevik.boom.event;

/**
 * Asks the main screen to switch to the bottom tab at the given index.
 */
public class ChangeMainTabEvent {

    private int tab;

    public ChangeMainTabEvent(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}
