/*
 * Sends a request to a relative path through ApiService.fetch and discards the outcome: the value
 * goes through subscribe2, so envelopes are unwrapped, and both the emitted value and the
 * ApiException callback are ignored.
 */
package cn.zenrevik.boom.http;

import cn.zenrevik.boom.http.exception.ApiException;

/**
 * 用于发送不需要处理返回值的请求
 */

public class RequestHelper {

    /**
     * 发送静默请求, 因不关心返回，不用处理返回值
     *
     * @param subUrl 请求的相对地址
     */
    public static final void fetchSilently(String subUrl) {
        HttpManager.getInstance().subscribe2(HttpManager.getApiService().fetch(subUrl), new ApiObserver() {
            @Override
            public void onApiError(ApiException t) {
                // not handle error
            }

            @Override
            public void onNext(Object responseBody) {
                // ignore response
            }
        });
    }

}
