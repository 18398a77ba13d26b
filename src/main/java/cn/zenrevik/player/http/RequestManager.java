/*
 * Retries a failed request once over HTTP, using a fresh HttpClient with a 15 s timeout. Only when
 * that gives no successful response do the same url and body go through KWTCPProxy, whose success,
 * code and data are copied into the RequestResult.
 */
package cn.zenrevik.player.http;

/**
 * Second chance for a request that failed: tries it once more over HTTP, then through the
 * {@link KWTCPProxy}.
 */
public final class RequestManager {

    public static final class RequestResult {
        public boolean success;
        public int code;
        public byte[] data;
    }

    private static final RequestManager instance = new RequestManager();

    public static RequestManager getInstance() {
        return instance;
    }

    private RequestManager() {
    }

    /** GET, or POST of body when it is not null. */
    public RequestResult request(String url, byte[] body) {
        RequestResult result = new RequestResult();
        HttpClient client = new HttpClient();
        client.setTimeout(15000L);
        ResponseData data = body == null ? client.get(url) : client.post(url, body);
        if (data != null && data.isSuccess()) {
            result.success = true;
            // The client's errorCode is passed on as is, unlike HttpSession, which maps a
            // non-positive one to 200.
            result.code = data.errorCode;
            result.data = data.data;
            return result;
        }
        // A proxy failure yields success false with whatever code and data the proxy got, possibly
        // 0 and null.
        KWTCPProxy.KWTCPProxyResult proxied = KWTCPProxy.getInstance().request(url, body);
        result.success = proxied.success;
        result.code = proxied.code;
        result.data = proxied.data;
        return result;
    }
}
