/*
 * Plain holder that HttpSession.toResult fills; code is -1 when the client gave back no response
 * at all.
 */
package cn.zenrevik.player.http;

/**
 * Result of an {@link HttpSession} request: the status code and the whole body.
 */
public class HttpResult {

    public int code;
    public byte[] data;
    public String contentType = "";
    public String errorMessage = "";

    /** A 2xx answer was received in full. */
    public boolean isOk() {
        // A null body fails this check even when the code is 2xx.
        return code >= 200 && code < 300 && data != null;
    }
}
