/*
 * Declares an empty class with no fields or methods.
 */
package cn.zenrevik.boom.http;

public class RetrofitFactory {
}
