/*
 * Sorts the device into one of three performance tiers and stores the result in static fields.
 * classify first reads the per-app memory class, the screen width in pixels and whether a package
 * named "miui" is installed. It then applies ordered rules, and the first rule that matches
 * returns. An API level below 11 or a memory class under 64 MB gives the low tier, and two narrow
 * cases give the mid tier. Every other device is high end. The memory and width helpers catch
 * their own failures and return fallback values instead.
 */
package cn.zenrevik.player.performance;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 根据内存、屏幕宽度和系统信息对设备进行性能分级
 */
public class DeviceClassifier {

    /** 用于记录设备等级 */
    private static DeviceTier deviceTier;
    /**
     * Per-app heap limit in MB from ActivityManager.getMemoryClass, or 64 if that lookup throws.
     */
    private static int memoryClassMb;
    /**
     * Display width in pixels, or 540 when the context is not an Activity or the lookup fails.
     */
    private static int screenWidth;
    private static boolean miui;



    public static void classify(Context context) {
        memoryClassMb = getMemoryClass2(context);
        screenWidth = getScreenWidth(context);
        miui = hasMiui(context);
        if (Build.VERSION.SDK_INT < 11) {
            deviceTier = new LowEndDevice();
            return;
        }

        if (memoryClassMb < 64) {
            deviceTier = new LowEndDevice();
            return;
        }

        // With a memory class of exactly 64, only a width above 540 gives the mid tier. At width
        // 540, which is also the fallback, the next rule can still apply, and otherwise the device
        // is high end.
        if (memoryClassMb == 64 && screenWidth > 540) {
            deviceTier = new MidTierDevice();
            return;
        }

        // Short-circuiting means /proc/meminfo is read only when the first two tests pass. A
        // failed read returns 0, which counts as under 900 and so gives the mid tier.
        if (miui && screenWidth > 540 && getTotalMemoryMb() < 900) {
            deviceTier = new MidTierDevice();
            return;
        }
        
        deviceTier = new HighEndDevice();
    }

    private static boolean hasMiui(Context context) {

        final PackageManager pm = context.getPackageManager();
        try {
            // The flag also matches packages that were uninstalled but kept their data.
            pm.getPackageInfo("miui", PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 获取屏幕宽度px */
    private static int getScreenWidth(Context context) {

        // The default equals the 540 threshold, so a failed lookup never passes a "> 540" test.
        int width = 540;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
        } catch (Exception e) {
        }

        return width;
    }

    private static int getMemoryClass2(Context context) {

        int memoryClass = 64;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            memoryClass = activityManager.getMemoryClass();
        } catch (Exception e) {
        }
        return memoryClass;
    }

    /** 获取系统总RAM */
    private static int getTotalMemoryMb() {

    	int size = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 1024);
            try {
                String memLine = br.readLine();
                if (memLine != null) {
                	// The first meminfo line reads like "MemTotal: 1900000 kB". Index 1 after
                	// splitting on whitespace is the kB count, and 1900000 / 1024 gives 1855 MB.
                	size = (int) (Integer.valueOf(memLine.split("\\s+")[1]) / 1024f);
                }
            } finally {
                br.close();
            }
            // Any failure, such as a missing file, an empty split or a bad number, returns 0.
            return size;
        } catch (Throwable t) {
        }

        return size;
    }

}
