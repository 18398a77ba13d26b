package cn.zenrevik.boom.make;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.http.bean.BaseListData;
import cn.zenrevik.boom.http.bean.HotPicBean;
import cn.zenrevik.boom.http.bean.music.BaseSearchHttpResult;
import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.boom.http.bean.music.SearchAlbumBean;
import cn.zenrevik.boom.http.bean.music.SearchArtistBean;
import cn.zenrevik.boom.http.bean.music.SearchMusicBean;
import cn.zenrevik.boom.http.bean.video.TagBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.manager.UserInfoManager;
import cn.zenrevik.boom.ui.main.MainActivity;
import cn.zenrevik.boom.ui.make.clip.presenter.MakeMusicPresenter;
import cn.zenrevik.boom.ui.make.view2.HotPicView;
import cn.zenrevik.boom.ui.make.view2.MakeMusicView;
import cn.zenrevik.boom.ui.make.view2.SearchResultView;
import cn.zenrevik.boom.ui.make.view2.TagView;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.PhraseBean;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The steps of making a clip that the screen tests (MakeClipTest) can't reach here, driven
 * through the screen's own presenter from a page started in the running app (MainActivity): the
 * picker's typing tips and its favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeFlowTest {

    /** A page of the app that shows what the make presenters hand to their views. */
    public static class Host extends BaseFragment implements MakeMusicView, SearchResultView, HotPicView, TagView {
        BaseListData<Music> hot, favorites;
        List<String> related;
        boolean loadErrorShown;
        int searchError;
        String favId;
        BaseSearchHttpResult<SearchMusicBean> songs;
        BaseSearchHttpResult<SearchArtistBean> artists;
        BaseSearchHttpResult<SearchAlbumBean> albums;
        List<HotPicBean> pics;
        List<TagBean> tags;
        PhraseBean published;
        String publishError;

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
        @Override public void showMusicResult(BaseSearchHttpResult<SearchMusicBean> r) { songs = r; }
        @Override public void showArtistResult(BaseSearchHttpResult<SearchArtistBean> r) { artists = r; }
        @Override public void showAlbumResult(BaseSearchHttpResult<SearchAlbumBean> r) { albums = r; }
        @Override public void showMusicError() { }
        @Override public void showArtistError() { }
        @Override public void showAlbumError() { }
        @Override public void showHotPics(List<HotPicBean> list) { pics = list; }
        @Override public void showCount(int count) { }
        @Override public void showPhrase(PhraseBean bean) { published = bean; }
        @Override public void showTags(List<TagBean> list) { tags = list; }
        @Override public void showTagAt(int index, String text) { publishError = text; }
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

    private void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    @Test
    public void chooseSongShowsHotSongsTipsAndFavourites() throws Exception {
        MakeMusicPresenter presenter = new MakeMusicPresenter(host);
        presenter.attach();
        await(() -> host.hot != null);
        assertEquals(3, host.hot.getList().size());

        presenter.loadRelatedWords("夏");
        await(() -> host.related != null || host.searchError != 0);
        assertEquals(0, host.searchError);
        assertTrue(host.related.toString(), host.related.contains("夏日来信"));

        UserInfoManager.getInstance().logout();
        presenter.loadFavorites();          // a guest has no favourites yet
        await(() -> host.loadErrorShown);
        Music song = host.hot.getList().get(0);
        presenter.favMusic(song);           // kept in the local favourite list
        await(() -> host.favId != null);
        presenter.loadFavorites();
        await(() -> host.favorites != null);
        assertEquals(song.getMid(), host.favorites.getList().get(0).getMid());
    }
}
