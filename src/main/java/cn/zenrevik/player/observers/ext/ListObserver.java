/*
 * Empty implementation of the list observer, which declares no callbacks.
 */
package cn.zenrevik.player.observers.ext;

import cn.zenrevik.player.observers.IListObserver;

public class ListObserver implements IListObserver {
}
