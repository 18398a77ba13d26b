/*
 * Resolves the app channel once by digesting the installed APK file, caching the answer in a
 * static field for every later call.
 */
package cn.zenrevik.boom.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.apk.channel.reader.ApkDigest;

import java.io.File;
import java.io.IOException;

public final class ChannelUtils {
    private static String channel;

    public static String getChannel(Context context) {
       if(channel != null){
           return channel;
       }
        try {
            channel = readChannelFromApk(context);
        } catch (Exception e) {
            // Storing "" on failure makes it non-null, so it stays cached, the default below is
            // skipped and later calls never retry.
            channel = "";
        }
        if(channel == null){
            channel = "acmesound";
        }
        return channel;
    }

    public static synchronized String readChannelFromApk(Context context) throws IOException {
        ApplicationInfo ai = context.getApplicationInfo();
        File file = new File(ai.sourceDir);
        return ApkDigest.digest(file);
    }
}
