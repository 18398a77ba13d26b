package cn.zenrevik.common.util;

import android.content.Context;

/**
 * Runnable that defers clearDiskCache(context) to whichever thread runs it.
 */
final /* synthetic */ class GlideCacheUtil$$Lambda$0 implements Runnable {
    private final Context context;

    GlideCacheUtil$$Lambda$0(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        GlideCacheUtil.clearDiskCache(this.context);
    }
}
