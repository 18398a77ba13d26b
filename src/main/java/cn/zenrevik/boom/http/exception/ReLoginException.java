package cn.zenrevik.boom.http.exception;

/**
 * 未登陆 需要重新登录
 */

public class ReLoginException extends Exception {
}
