/*
 * Declares an empty class with no fields or methods.
 */
package cn.zenrevik.boom.http.exception;

public class ErrorCode {
}
