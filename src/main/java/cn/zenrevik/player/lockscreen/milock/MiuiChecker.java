/*
 * Tells whether the device runs a particular vendor system. Build.BRAND must equal a fixed name,
 * ignoring case, and the UI version property in the system build.prop must pass
 * checkMiuiUiVersion.
 */
package cn.zenrevik.player.lockscreen.milock;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class MiuiChecker {

    public static boolean isMiui() {
        return isXiaomiMiui();
    }

    private static boolean isXiaomiMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.BRAND)
                && checkMiuiUiVersion();
    }

    // android + miui，>= MIUI V6
    private static boolean checkMiuiUiVersion() {
        Properties prop = new Properties();
        try {
            // If build.prop cannot be read, prop stays empty, the property comes back null and the
            // result is false.
            prop.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String miuiUiVersionName = prop.getProperty("ro.miui.ui.version.name");
        if (miuiUiVersionName != null) {
            if (miuiUiVersionName.startsWith("V")) {
                // Every "V" is removed, not only a leading one. "V12" becomes "12" and passes,
                // while "V5" becomes "5" and fails.
                miuiUiVersionName = miuiUiVersionName.replace("V", "").trim();
            }
            // A non-numeric value such as "12.5" is accepted outright. An all-digit value too
            // large for an int leaves ver at 0 and fails.
            if (TextUtils.isDigitsOnly(miuiUiVersionName)) {
                int ver = 0;
                try {
                    ver = Integer.parseInt(miuiUiVersionName);
                } catch (NumberFormatException ignored) {

                }
                if (ver >= 6)
                    return true;
            } else {
                return true;
            }
        }

        return false;
    }

}
