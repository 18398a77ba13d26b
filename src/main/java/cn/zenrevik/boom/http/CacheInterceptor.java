/*
 * Rewrites the caching headers of responses as they come off the network, before OkHttp decides
 * whether to store them.
 */
package cn.zenrevik.boom.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Network interceptor of {@link RetrofitClient}: a response that states no cache policy of its
 * own is stored in the client's disk cache but checked with the server before each reuse
 * ("max-age=0"), so the app never shows stale answers.
 */
public class CacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.header("Cache-Control") != null) {
            return response;
        }
        return response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", "public, max-age=0")
                .build();
    }
}
