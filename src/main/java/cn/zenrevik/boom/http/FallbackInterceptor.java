/*
 * Lets a failed HTTP exchange be answered from offline data. The request runs normally, and only
 * when the response code is not 2xx is OfflineDataManager asked for a stored answer, keyed by the
 * request URL and, for POST, the serialized body. HttpManager adds it after EncryptInterceptor, so
 * the URL it sees already carries the f and q parameters.
 */
package cn.zenrevik.boom.http;

import cn.zenrevik.player.offline.OfflineDataManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

/**
 * Replaces an unsuccessful response with locally provided data when available.
 */
public class FallbackInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Network errors thrown by proceed propagate as IOException; only responses that arrive
        // with an error code reach the fallback.
        Response response = chain.proceed(request);
        if (response.isSuccessful()) {
            return response;
        }
        HttpUrl url = request.url();
        byte[] requestBody = null;
        if (request.method() == "POST") {
            // The body is written into an in-memory buffer and flushed, so the byte array holds
            // all of it for the lookup; other methods pass null.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedSink bufferedSink = Okio.buffer(Okio.sink(baos));
            request.body().writeTo(bufferedSink);
            bufferedSink.flush();
            requestBody = baos.toByteArray();
        }
        OfflineDataManager.QueryResult assets = OfflineDataManager.getInstance().query(url.toString(), requestBody);
        // A null result or a miss keeps the original error response.
        if (assets == null || !assets.hit) {
            return response;
        }
        // The original response is reused, so its headers and message stay, but the code becomes
        // 200 and the body is replaced; empty or absent data gives an empty body rather than none.
        Response.Builder responseBuilder = response.newBuilder()
                .code(200);
        if (assets.data != null && assets.data.length != 0) {
            responseBuilder.body(ResponseBody.create(MediaType.parse("application/octet-stream"), assets.data));
        } else {
            responseBuilder.body(ResponseBody.create(MediaType.parse("application/octet-stream"), new byte[0]));
        }
        return responseBuilder.build();
    }
}
