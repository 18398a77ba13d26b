/*
 * Checks that MusicListPresenter stores a song's video background after loading it and serves the
 * next request from that store. The test server is started once per class. The presenter reports
 * to Page, a view that only records what it is shown. await() drains the main looper while
 * waiting, so results posted to the main thread reach Page.
 */
package cn.zenrevik.boom.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.boom.http.bean.music.UrlBean;
import cn.zenrevik.boom.ui.musicplay.callback.MusicPlayListView;
import cn.zenrevik.boom.ui.musicplay.presenter.MusicListPresenter;
import cn.zenrevik.player.bean.Music;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tencent.mmkv.MMKV;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.subjects.BehaviorSubject;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The play page's presenter against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MusicListPresenterTest {

    @BeforeClass
    public static void server() throws Exception {
        // The server is started once before any test in the class, so the presenter's requests
        // have an answer.
        AppDriver.startServer();
    }

    static class Page implements MusicPlayListView {
        /**
         * The subject never emits, so bindUntilEvent never cuts the presenter's requests short
         * during a test.
         */
        final BehaviorSubject<FragmentEvent> lifecycle = BehaviorSubject.create();
        Music current;
        List<Music> playList;
        UrlBean videoBg;
        String albumPic;
        Boolean hasClips;
        int videoBgFailure;

        @Override public <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
            return RxLifecycle.bindUntilEvent(lifecycle, event);
        }
        @Override public void showCurrentMusic(Music music) { current = music; }
        /**
         * The code passed to showProgress is recorded as the failure code for the video
         * background, so the wait can stop on a failure as well as on success.
         */
        @Override public void showProgress(String uuid, int code) { videoBgFailure = code; }
        @Override public void showPlayUrl(String mid, UrlBean urlBean) { videoBg = urlBean; }
        @Override public void showFavorite(String mid, boolean has) { hasClips = has; }
        @Override public void showPlayList(List<Music> list) { playList = list; }
        @Override public void showFavState(String uuid, FavDataBean favDataBean) { }
        @Override public void showDeleted(String uuid) { }
        @Override public void showAlbumPic(String uuid, String pic) { albumPic = pic; }
        @Override public void showLoading() { }
        @Override public void hideLoading() { }
        @Override public void onUnfavSuccess(String id, FavDataBean response) { }
        @Override public void onFavSuccess(String id, FavDataBean response) { }
        @Override public void onFavFailed(String id) { }
        @Override public void onUnfavFailed(String id) { }
        @Override public MaterialDialog showLoadingDialog() { return null; }
        @Override public MaterialDialog showLoadingDialog(String text) { return null; }
        @Override public MaterialDialog showProgressDialog(String text) { return null; }
        @Override public void dismissLoadingDialog() { }
        @Override public void onRequestError(int code, String message) { }
    }

    /**
     * At most 500 rounds of 10 ms, about five seconds, each draining the main looper. A timeout
     * returns quietly and leaves the failure to the caller's assertions.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void videoBackgroundIsKeptUntilARefresh() throws Exception {
        Page page = new Page();
        MusicListPresenter presenter = new MusicListPresenter(page);
        String mid = "5001";
        presenter.loadVideoBg(mid, false);
        // The wait ends on either outcome, and the message below includes the failure code if
        // there was no background.
        await(() -> page.videoBg != null || page.videoBgFailure != 0);
        assertNotNull("no video background for " + mid + " (" + page.videoBgFailure + ")", page.videoBg);
        // The answer is stored in MMKV under "videoBg_" plus the mid.
        assertNotNull(MMKV.defaultMMKV().getString("videoBg_" + mid, null));

        // the stored answer serves the next page without a request
        String first = page.videoBg.getVideo();
        // Clearing the field means the next assertion passes only if the second load calls
        // showPlayUrl again.
        page.videoBg = null;
        // There is no await here, so the stored answer must reach the page before loadVideoBg
        // returns.
        presenter.loadVideoBg(mid, false);
        assertEquals(first, page.videoBg.getVideo());
    }
}
