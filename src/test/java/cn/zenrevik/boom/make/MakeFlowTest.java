/*
 * Runs MakeMusicPresenter against Host, a fragment started in MainActivity that implements
 * MakeMusicView and only records what the presenter hands it. The test calls presenter methods and
 * polls those fields with await, because results arrive asynchronously. The steps depend on their
 * order: the hot list must arrive before its first song is favourited, and logout comes before
 * loadFavorites so the guest path is the one tested.
 */
package cn.zenrevik.boom.make;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.http.bean.BaseListData;
import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.manager.UserInfoManager;
import cn.zenrevik.boom.ui.main.MainActivity;
import cn.zenrevik.boom.ui.make.clip.presenter.MakeMusicPresenter;
import cn.zenrevik.boom.ui.make.view2.MakeMusicView;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.player.bean.Music;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The song picker's typing tips and favourites, which the screen test (MakeClipTest) does not
 * reach, driven through the picker's own presenter from a page started in the running app
 * (MainActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class MakeFlowTest {

    /** A page of the app that shows what the make presenters hand to their views. */
    public static class Host extends BaseFragment implements MakeMusicView {
        /**
         * Each field stays null, false or 0 until its callback runs, which is what the await
         * conditions test.
         */
        BaseListData<Music> hot, favorites;
        List<String> related;
        boolean loadErrorShown;
        int searchError;
        String favId;

        @Override public void showRelatedWords(List<String> list) { related = list; }
        @Override public void showSearchErrorCode(int code) { searchError = code; }
        @Override public void showErrorCode(int code) { }
        @Override public void showLoadError(ApiException e) { loadErrorShown = true; }
        @Override public void showHotMusic(BaseListData<Music> data) { hot = data; }
        @Override public void showFavorites(BaseListData<Music> data) { favorites = data; }
        @Override public void onUnfavSuccess(String id, FavDataBean response) { }
        @Override public void onFavSuccess(String id, FavDataBean response) { favId = id; }
        @Override public void onFavFailed(String id) { }
        @Override public void onUnfavFailed(String id) { }
        @Override public boolean onBackPressed() { return false; }
    }

    private AppDriver app;
    private Host host;

    @Before
    public void startApp() throws Exception {
        app = new AppDriver().start();
        host = new Host();
        ((MainActivity) app.current()).startFragment(host);
        app.settle();
    }

    /**
     * await fails with "timed out" when waitUntil gives up.
     */
    private void await(BooleanSupplier done) {
        assertTrue("timed out", app.waitUntil(done));
    }

    @Test
    public void chooseSongShowsHotSongsTipsAndFavourites() throws Exception {
        MakeMusicPresenter presenter = new MakeMusicPresenter(host);
        // attach starts the hot-song load, which the next wait confirms.
        presenter.attach();
        await(() -> host.hot != null);
        assertEquals(3, host.hot.getList().size());

        presenter.loadRelatedWords("夏");
        // The test waits for either outcome, so a search error fails on the assertion below
        // instead of timing out.
        await(() -> host.related != null || host.searchError != 0);
        assertEquals(0, host.searchError);
        assertTrue(host.related.toString(), host.related.contains("夏日来信"));

        UserInfoManager.getInstance().logout();
        presenter.loadFavorites();          // a guest has no favourites yet
        // Without a signed-in user, loadFavorites reports a load error instead of a list.
        await(() -> host.loadErrorShown);
        Music song = host.hot.getList().get(0);
        presenter.favMusic(song);           // kept in the local favourite list
        await(() -> host.favId != null);
        presenter.loadFavorites();
        await(() -> host.favorites != null);
        // The favourited song comes back first in the list.
        assertEquals(song.getMid(), host.favorites.getList().get(0).getMid());
    }
}
