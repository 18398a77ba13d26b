/*
 * Carries an int code beside RuntimeException's message and cause; the code is final and set only
 * by the constructor, so handlers branch on getCode.
 */
package cn.zenrevik.boom.http.exception;

/**
 * A failed request as the observers hand it on: the server's status (or HTTP code) and message,
 * or a local code: 1002 no network, 1004 an answer that could not be read. Unchecked, so the
 * result mappers can throw it.
 */
public class ApiException extends RuntimeException {

    private final int code;

    public ApiException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
