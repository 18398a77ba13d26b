/*
 * Declares an open, subclassable holder pairing a name with an image string.
 */
package cn.zenrevik.boom.http.bean.find

/**
 * Both values are non-null and read-only, fixed at construction.
 */
open class BaseHeaderChild(val name: String, val img: String)
