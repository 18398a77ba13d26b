/*
 * Accepts only type codes 1 and 3; all others return false.
 */
package cn.zenrevik.boom.util;

public class TypeUtils {

    public static boolean isSupportedType(int type) {
        if (type == 1 || type == 3) {
            return true;
        }
        return false;
    }
}
