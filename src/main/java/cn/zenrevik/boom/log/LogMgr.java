/*
 * Has one static entry point and no state of its own. The request goes through HttpManager's
 * ApiService, and its result is read only to log a warning.
 */
package cn.zenrevik.boom.log;

import android.util.Log;

import cn.zenrevik.boom.http.HttpManager;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器日志发送
 *
 * Each call sends one log line to the server's statistics path (ApiService.sendLog) as a form:
 * "act" the event name (e.g. BM_PLAY_MUSIC, BM_OPT), "t" its type, then the caller's fields as
 * they are (RID, NAME, PSRC, OPTYPE...). Sending happens on the io scheduler, one request per
 * line; a failure is only logged, so callers never see an exception.
 */
public class LogMgr {

    private static final String TAG = "LogMgr";

    /**
     * @param act    事件名
     * @param t      类型
     * @param fields 日志内容, may be null; null keys are dropped and null values sent as ""
     */
    public static void sendLog(String act, int t, Map<String, String> fields) {
        // An event without a name is dropped before anything is built or sent.
        if (act == null || act.isEmpty()) {
            return;
        }
        // Copied at once: the callers' maps are theirs to reuse once this returns.
        final HashMap<String, String> form = new HashMap<>();
        if (fields != null) {
            for (Map.Entry<String, String> e : fields.entrySet()) {
                if (e.getKey() != null) {
                    form.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
        }
        // act and t are put after the caller's fields, so a caller key named "act" or "t" is
        // overwritten rather than sent.
        form.put("act", act);
        form.put("t", String.valueOf(t));
        Log.d(TAG, "sendLog " + form);
        try {
            // defer: the HTTP client is built (on first use) and called on the io thread, and any
            // failure there reaches onError below.
            Observable.defer(() -> HttpManager.getApiService().sendLog(form))
                    .subscribeOn(Schedulers.io())
                    .subscribe(result -> {
                        // A null result, or one failing isSuccess, only logs a warning; nothing is
                        // retried or passed back.
                        if (result == null || !result.isSuccess()) {
                            Log.w(TAG, act + " not accepted: "
                                    + (result == null ? "no answer" : result.getStatus() + " " + result.getMsg()));
                        }
                    }, e -> Log.w(TAG, act + " not sent: " + e));
        } catch (Throwable e) {
            // Reached only if building or subscribing the chain throws at once; failures of the
            // request itself go to the onError lambda above.
            Log.w(TAG, act + " not sent: " + e);
        }
    }
}
