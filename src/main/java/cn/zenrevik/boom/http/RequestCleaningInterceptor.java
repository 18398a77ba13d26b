/*
 * Rewrites each outgoing request's URL before passing it on. The host is first mapped by
 * HttpManager.server, then query parameters without a usable value are removed.
 */
package cn.zenrevik.boom.http;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Application interceptor of {@link HttpManager}, before encryption: drops the query parameters
 * that carry no value (empty or "null"), and sends a request for a fixed host to the host of
 * the boom.server setting when it is set ({@link HttpManager#server}).
 */
public class RequestCleaningInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = HttpUrl.parse(HttpManager.server(request.url().toString()));
        HttpUrl.Builder builder = url.newBuilder();
        // Names come from the parsed url, which the builder does not change, so removing
        // parameters does not disturb the loop. queryParameter gives a name's first value, or null
        // for a bare "?flag". So "a=&a=1" removes both values of a.
        for (String name : url.queryParameterNames()) {
            String value = url.queryParameter(name);
            if (TextUtils.isEmpty(value) || "null".equals(value)) {
                builder.removeAllQueryParameters(name);
            }
        }
        return chain.proceed(request.newBuilder().url(builder.build()).build());
    }
}
