/*
 * Declares a public class with no fields, constructors or methods.
 */
package cn.zenrevik.boom.ui.make.utils;

public class ExtractVideoInfoUtil {

}
