/*
 * Keeps one HttpClient per session and turns its ResponseData into an HttpResult. Timeout and
 * header settings go straight to the client, get or post runs the request, and toResult maps the
 * outcome.
 */
package cn.zenrevik.player.http;

/**
 * One synchronous request on top of {@link HttpClient}, answering an {@link HttpResult}.
 */
public class HttpSession {

    private final HttpClient client = new HttpClient();

    public void setTimeout(long millis) {
        client.setTimeout(millis);
    }

    public void setHeader(String name, String value) {
        client.setHeader(name, value);
    }

    public HttpResult get(String url) {
        return toResult(client.get(url));
    }

    public HttpResult post(String url, byte[] body) {
        return toResult(client.post(url, body));
    }

    public void cancel() {
        client.cancel();
    }

    /**
     * A null response becomes code -1 with no body. A success whose errorCode is 0 or negative
     * reports 200: success with errorCode 0 gives code 200, and success with 206 keeps 206.
     */
    private static HttpResult toResult(ResponseData data) {
        HttpResult r = new HttpResult();
        if (data == null) {
            r.code = -1;
            return r;
        }
        r.code = data.success ? (data.errorCode > 0 ? data.errorCode : 200) : data.errorCode;
        r.data = data.data;
        r.contentType = data.contentType;
        if (!data.success) {
            r.errorMessage = "http error " + data.errorCode;
        }
        return r;
    }
}
