/*
 * Lets each request go down the chain first and, only when the response code is outside 2xx,
 * resends the URL through the KWTCPProxy singleton; for POST it also sends the serialized request
 * body. A non-null, successful proxy result replaces the response with a 200 whose body is the
 * proxy bytes as application/octet-stream. A null or failed result leaves the original response to
 * be returned.
 */
package cn.zenrevik.boom.http;

import cn.zenrevik.player.http.KWTCPProxy;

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

public class KWTCPProxyInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // 经KWTCPProxy重新发送请求
        if (!response.isSuccessful()) {
            HttpUrl url = request.url();
            byte[] bytes;
            if ("POST".equals(request.method())) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The body is written into an okio sink over a byte array; flushing is needed
                // because Okio.buffer holds bytes until then.
                BufferedSink bufferedSink = Okio.buffer(Okio.sink(byteArrayOutputStream));
                request.body().writeTo(bufferedSink);
                bufferedSink.flush();
                bytes = byteArrayOutputStream.toByteArray();
            } else {
                // Non-POST methods, such as GET, are resent with only the URL.
                bytes = null;
            }
            KWTCPProxy.KWTCPProxyResult proxyResult = KWTCPProxy.getInstance().sendRequest(url.toString(), bytes);
            if (proxyResult != null && proxyResult.success) {
                // newBuilder keeps the failed response's request and headers; only the code and
                // body are replaced.
                Response.Builder builder = response.newBuilder().code(200);
                if (proxyResult.data != null && proxyResult.data.length != 0) {
                    builder.body(ResponseBody.create(MediaType.parse("application/octet-stream"), proxyResult.data));
                } else {
                    // An empty proxy payload yields a 200 response with an empty body.
                    builder.body(ResponseBody.create(MediaType.parse("application/octet-stream"), new byte[0]));
                }
                return builder.build();
            }
        }
        return response;
    }
}
