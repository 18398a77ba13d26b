/*
 * Declares an empty interface with no constants or methods.
 */
package cn.zenrevik.boom.log;

public interface UmengEventId {
}
