/*
 * Measures and formats the size of the app's image disk cache. getCacheSize points getDirSize at
 * the image_manager_disk_cache folder inside the cache directory; getDirSize sums file lengths
 * recursively. formatSize turns a byte count into a two-decimal string in B, KB, MB or GB.
 */
package cn.zenrevik.common.ui;

import android.content.Context;

import java.io.File;

public class CacheSizeUtils{
    public static long getCacheSize(Context context){
        try{
        	File dir = new File(context.getCacheDir() + "/image_manager_disk_cache");
            // Any exception here is printed and the method returns 0.
            return getDirSize(dir );
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    public static long getDirSize(File dir ){
        long size = 0;
        try{
            // If listFiles returns null (path missing or not a directory), the loop throws; the
            // catch then returns whatever was summed before, which is 0 at that point.
            File[] files = dir.listFiles();
            for (File file:files){
                if (file.isDirectory()){
                    size = size+getDirSize(file);
                }else {
                    size = size+file.length();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return size;
    }

	public static String formatSize(double size){
		String strSize;
		// A zero or negative size gives "0KB", but 512 gives "512.00B" and 1536 gives "1.50KB".
		if(size <= 0){
			strSize = "0KB";
		}else if(size<1024){
			strSize = String.format("%.2fB",size);
		}else if(size<1024*1024){
			strSize = String.format("%.2fKB",(size/1024));
		}else if(size<1024*1024*1024){
			strSize = String.format("%.2fMB",(size/(1024*1024)));
		}else {
			strSize = String.format("%.2fGB",(size/(1024*1024*1024)));
		}
		return strSize;
	}
}
