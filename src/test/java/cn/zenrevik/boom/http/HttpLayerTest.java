/*
 * Calls getUserInfo through both HttpManager and RetrofitClient, and checks that decoded data
 * reaches the callbacks, plus two failure paths of ApiObserver. Recorder stores whatever reaches
 * onSuccess and onFailure. Its await idles the main looper until onFinish sets done, because
 * results are delivered on the main thread. The RetrofitClient test has no finish callback, so it
 * polls until either its success slot or its failure slot is filled.
 */
package cn.zenrevik.boom.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.http.bean.user.UserInfo;
import cn.zenrevik.boom.http.exception.ApiException;

import io.reactivex.Observable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's two HTTP clients against the stand-in server, and the error paths of their observers. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    /** Records what reaches the observer's callbacks. */
    static class Recorder<T> extends ApiObserver<T> {
        /**
         * Each field stays at its default when its callback never runs, so the tests can assert
         * exactly which path was taken.
         */
        T value;
        ApiException error;
        boolean done;

        @Override
        public void onSuccess(T t) {
            value = t;
        }

        @Override
        public void onFailure(ApiException e) {
            error = e;
        }

        @Override
        public void onFinish() {
            done = true;
        }

        /**
         * Runs at most 500 rounds of 10 ms, about five seconds. It returns this even on timeout,
         * leaving the assertions to report the failure.
         */
        Recorder<T> await() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @Test
    public void httpManagerCallComesBackDecoded() throws Exception {
        Recorder<UserInfo> r = new Recorder<>();
        HttpManager.getInstance().subscribe2(HttpManager.getApiService().getUserInfo("1002"), r);
        r.await();
        assertNull(r.error);
        assertEquals("阿飞", r.value.getUname());
    }

    @Test
    public void retrofitClientCallComesBackDecoded() throws Exception {
        // Slot 0 takes the decoded UserInfo and slot 1 the ApiException; an array is used so the
        // anonymous observer can write into a final local.
        final Object[] got = new Object[2];
        RetrofitClient.getInstance().request(RetrofitClient.getApiService().getUserInfo("1003"),
                new CustomObserver<UserInfo>() {
                    @Override
                    public void handle(UserInfo info) {
                        got[0] = info;
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        got[1] = e;
                    }
                });
        for (int i = 0; i < 500 && got[0] == null && got[1] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(got[1]);
        assertEquals("1003", ((UserInfo) got[0]).getUid());
    }

    @Test
    public void failedStatusReachesTheErrorCallback() throws Exception {
        Recorder<UserInfo> r = new Recorder<>();
        // The test expects this id to come back with a failed status. Its message arrives through
        // onFailure, and onSuccess is never called.
        HttpManager.getInstance().subscribe2(HttpManager.getApiService().getUserInfo("no-such-user"), r);
        r.await();
        assertNull(r.value);
        assertEquals("用户不存在", r.error.getMessage());
    }

    @Test
    public void emptyDataIsAnError() throws Exception {
        Recorder<UserInfo> r = new Recorder<>();
        // Status 200 with no data set. It is fed in through Observable.just, so no network is
        // involved, and the test checks that the observer reports the missing data as a failure.
        cn.zenrevik.boom.http.bean.BaseHttpResult<UserInfo> empty = new cn.zenrevik.boom.http.bean.BaseHttpResult<>();
        empty.setStatus(200);
        HttpManager.getInstance().subscribe2(Observable.just(empty), r);
        r.await();
        assertNull(r.value);
        assertNotNull(r.error);
    }
}
