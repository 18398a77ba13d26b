/*
 * Turns a string into the lower-case hex MD5 that EncryptUtils computes, and maps null to an empty
 * string.
 */
package cn.zenrevik.boom.ui.widget.crop;

import com.blankj.utilcode.util.EncryptUtils;

/**
 * Names work files after their source: the MD5 of a path, as lower-case hex.
 */
public class HashUtil {

    public static String hash(String text) {
        if (text == null) {
            return "";
        }
        return EncryptUtils.encryptMD5ToString(text).toLowerCase();
    }
}
