/*
 * Rewrites each outgoing request so its query string travels encoded: the original query is passed
 * through UrlCodec.encryptToBase64 and replaced by two parameters, f=ar and q holding the encoded
 * text. A request whose encrypt header is exactly "false" goes through unchanged.
 */
package cn.zenrevik.boom.http;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class EncryptInterceptor implements Interceptor {


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Only the exact value "false" opts out; an absent header or any other value leads to
        // encoding, and the header itself stays on the request.
        if (TextUtils.equals("false", request.header("encrypt")))
            return chain.proceed(request);
        HttpUrl url = request.url();

        HttpUrl encryptedUrl = url.newBuilder().build();

        String urlStr = encryptedUrl.url().toString();
        Log.d("OkHttp", "--> " + urlStr);

        String qStr = urlStr.substring(urlStr.indexOf("?") + 1);
        String encryptedStr = UrlCodec.encryptToBase64(qStr.getBytes());
        // query(null) drops every existing parameter first, so the server sees only f and q.
        encryptedUrl = encryptedUrl.newBuilder().query(null).addQueryParameter("f", "ar").addQueryParameter("q", encryptedStr).build();

        return chain.proceed(request.newBuilder().url(encryptedUrl).build());
    }
}
