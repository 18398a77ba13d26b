/*
 * Rewrites each outgoing URL in one pass: first through HttpManager.server, then by setting the
 * session parameters read from UserInfoManager at the moment of the call.
 */
package cn.zenrevik.boom.http;

import android.text.TextUtils;

import cn.zenrevik.boom.manager.UserInfoManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Application interceptor of {@link RetrofitClient}, before encryption: adds the parameters
 * every request carries (devId, and uid and sid of the signed-in user), and sends a request for
 * a fixed host to the host of the boom.server setting when it is set
 * ({@link HttpManager#server}).
 */
public class BaseInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        UserInfoManager user = UserInfoManager.getInstance();
        // setQueryParameter replaces every existing value of that name, so a devId, uid or sid
        // already in the URL gives way to the session's values.
        HttpUrl.Builder builder = HttpUrl.parse(HttpManager.server(request.url().toString()))
                .newBuilder()
                .setQueryParameter("devId", user.getUuid());
        // With no uid (null or empty) only devId is added, so signed-out requests carry no uid or
        // sid.
        if (!TextUtils.isEmpty(user.getUid())) {
            builder.setQueryParameter("uid", user.getUid());
            builder.setQueryParameter("sid", user.getSid());
        }
        return chain.proceed(request.newBuilder().url(builder.build()).build());
    }
}
