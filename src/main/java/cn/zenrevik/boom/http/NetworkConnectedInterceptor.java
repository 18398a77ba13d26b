/*
 * Stops a request before it reaches the network when the device has no connection. It throws a
 * ConnectException, which as an IOException fails the call like any other connection error.
 */
package cn.zenrevik.boom.http;

import com.blankj.utilcode.util.NetworkUtils;

import java.io.IOException;
import java.net.ConnectException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Network interceptor of {@link HttpManager}: with no network connection the request fails at
 * once with a ConnectException, which the observers report as "no network" (1002).
 */
public class NetworkConnectedInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Checked on every request before chain.proceed, so no connection attempt is made.
        if (!NetworkUtils.isConnected()) {
            throw new ConnectException("网络不可用");
        }
        return chain.proceed(chain.request());
    }
}
