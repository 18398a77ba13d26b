/*
 * Keeps a stack of slots, one per nested synchronous notification, so observers can be attached or
 * detached while a notification is being delivered. A caller pushes a slot with enterSync, and
 * must pair it with exitSync. Add and remove calls adjust every active slot of the same type
 * through increaseCount and decreaseCount. Slots live in a shared pool indexed by depth and are
 * reused.
 */
package cn.zenrevik.player.messagemgr;

import android.util.Log;

import java.util.ArrayList;

/**
 * 消息管理器，用于实现在同步消息通知的过程中控制对观察者的增删操作
 * 
 * 
 */
public class MessageManager {
	public static final class MessageSlot {
		public int type;
		public int index;
		public int count;
	}

	private static int depth = 0;

	private static final int MAX = 2;

	private static ArrayList<MessageSlot> pool = new ArrayList<MessageSlot>(MAX);

	static {
		for (int i = 0; i < MAX; i++) {
			pool.add(new MessageSlot());
		}
	}

	/**
	 * Reuses the pool slot at the current depth, or grows the pool and logs a warning past the
	 * preallocated levels.
	 */
	public static MessageSlot enterSync(int type, int count) {
		MessageSlot slot = null;
		if (depth == pool.size()) {
			slot = new MessageSlot();
			pool.add(slot);
			Log.w("MessageManager", "同步通知嵌套达到" + (depth + 1) + "层");
		} else {
			slot = pool.get(depth);
		}
		slot.type = type;
		slot.index = 0;
		slot.count = count;
		depth++;
		return slot;
	}

	public static void exitSync() {
		depth--;
	}

	public static void increaseCount(int type) {
		for (int i = 0; i < MessageManager.depth; i++) {
			MessageSlot slot = MessageManager.pool.get(i);
			if (slot.type == type) {
				slot.count++;
			}
		}
	}

	/**
	 * When the removed position is at or before a slot's cursor, the cursor moves back with the
	 * list. For example, cursor 3 with removal at 1 becomes 2, so no observer is skipped.
	 */
	public static void decreaseCount(int type, int index) {
		for (int i = 0; i < MessageManager.depth; i++) {
			MessageSlot slot = MessageManager.pool.get(i);
			if (slot.type == type) {
				slot.count--;
				if (index <= slot.index) {
					slot.index--;
				}
			}
		}
	}

	/**
	 * Attaches an observer to a message id; same as {@link MessageCenter#attach}.
	 */
	public static void attachMessage(MsgID id, MessageObserver observer) {
		MessageCenter.attach(id, observer);
	}

	public static void detachMessage(MsgID id, MessageObserver observer) {
		MessageCenter.detach(id, observer);
	}
}
