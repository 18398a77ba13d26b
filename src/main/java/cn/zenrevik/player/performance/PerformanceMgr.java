/*
 * Picks a device performance tier in init and keeps it in static fields for getStrategy. init
 * reads the heap memory class, the screen width and whether a package named miui is present. It
 * then applies an ordered rule chain, ending in high when no earlier rule matches. Failed probes
 * fall back to a width of 540, a memory class of 64 and total RAM of 0. getStrategy returns null
 * until init has run.
 */
package cn.zenrevik.player.performance;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 功能：指定性能评级和策略列表
 */
public class PerformanceMgr {
	private static boolean isMiui;
	private static int memoryClass;
	private static int screenWidth;
	private static IPerformanceStrategy strategy;

	public static void init(Context context) {
		memoryClass = getMemoryClass2(context);
		screenWidth = getScreenWidth(context);
		isMiui = checkMiui(context);
		
		// The first matching rule wins. For example, memoryClass 64 with width 720 gives default,
		// but 64 with width 480 falls through to high.
		if(Build.VERSION.SDK_INT<11) {
			strategy = new LowPerformanceStrategy();
		} else if(memoryClass<64) {
			strategy = new LowPerformanceStrategy();
		} else if(memoryClass==64 && screenWidth>540) {
			strategy = new DefaultPerformanceStrategy();
		} else if(isMiui && screenWidth>540 && getTotalMemoryMb()<900) {
			strategy = new DefaultPerformanceStrategy();
		} else {
			strategy = new HighPerformanceStrategy();
		}
	}

	public static IPerformanceStrategy getStrategy() {
		return strategy;
	}
	
	private static boolean checkMiui(Context context) {
		PackageManager pm = context.getPackageManager();   
	    PackageInfo pi = null;
	    try {
	        pi = pm.getPackageInfo("miui", PackageManager.GET_UNINSTALLED_PACKAGES);
	    } catch (PackageManager.NameNotFoundException e) {
	        pi = null;
	    }
	    return (pi != null);
	}
	
	private static int getScreenWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
        int width = 540;
        // Casting a non-Activity context throws. The catch then keeps 540, which fails every > 540
        // check in init.
        try {
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            width = dm.widthPixels;
        } catch (Exception e) {
        }
        return width;
	}
	
	private static int getMemoryClass2(Context context) {
		int memoryClass = 64;// 默认为 64M heap
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			memoryClass = am.getMemoryClass();// in MB
		} catch (Exception e) {
		}
        return memoryClass;
	}
	
	/** Device Memory(MB) */
	private static int getTotalMemoryMb() {
		int result = 0;

		String path = "/proc/meminfo";
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader(path);
			br = new BufferedReader(fr, 1024);
			String line= br.readLine();
			if(line != null){
			    String[] arr = line.split("\\s+");
			    // Takes the second whitespace-separated token of the first meminfo line as kB and
			    // truncates the division. For example, 2048000 becomes 2000 MB.
			    result = (int) (Integer.valueOf(arr[1])/1024.0f);
			}
		} catch (Throwable e) {
		} finally {
			try {
				if(br!=null) {
					br.close();
		            br=null;
		        }
				if(fr!=null) {
					fr.close();
					fr = null;
		        }
			} catch (IOException e) {
			}
		}
		return result;
	}


	
}
