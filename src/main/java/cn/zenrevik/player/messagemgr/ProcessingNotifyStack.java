/*
 * Keeps a static stack of reusable records for nested synchronous notifications, each holding a
 * tag, an offset and a counter named nesting. push fills and returns the next record and pop only
 * lowers the depth, so records are recycled. The counter methods adjust every active record whose
 * tag matches.
 */
package cn.zenrevik.player.messagemgr;

import android.util.Log;

import java.util.ArrayList;

public class ProcessingNotifyStack {
    /**
     * 嵌套的深度
     */
    private static int depth;
    /**
     * 正在处理的同步通知项
     */
    private static ArrayList<ProcessingItem> items = new ArrayList<ProcessingItem>(2);

    static {
        // Two records are made up front, so the first two nesting levels allocate nothing.
        for (int i = 0; i < 2; i++) {
            items.add(new ProcessingItem());
        }
    }

    public static final class ProcessingItem {
        public int tag;
        public int offset;
        public int nesting;
    }

    public static ProcessingItem push(int tag, int rejectNum) {
        ProcessingItem item;
        // Deeper nesting appends a new record and logs a warning. The list never shrinks, so later
        // pushes at that depth reuse it.
        if (depth == items.size()) {
            item = new ProcessingItem();
            items.add(item);

            Log.w("MessageManager", "同步通知嵌套达到" + (depth + 1) + "层");
        } else {
            item = items.get(depth);
        }

        item.tag = tag;
        item.offset = 0;
        item.nesting = rejectNum;
        depth++;

        return item;
    }

    /**
     * Each push needs exactly one matching pop; records above depth keep their old values until
     * pushed again.
     */
    public static void pop() {
        depth--;
    }

    public static void incrementCounters(int tag) {
        for (int i = 0; i < depth; i++) {
            ProcessingItem res = items.get(i);
            if (res.tag == tag) {
                res.nesting++;
            }
        }
    }

    public static void decrementCounters(int tag, int offset) {
        for (int i = 0; i < depth; i++) {
            ProcessingItem res = items.get(i);
            if (res.tag == tag) {
                res.nesting--;
                // Positions at or before the record's offset shift it back one: offset 3 with
                // position 1 becomes 2, while position 5 leaves it at 3.
                if (offset <= res.offset) {
                    res.offset--;
                }
            }
        }
    }
}
