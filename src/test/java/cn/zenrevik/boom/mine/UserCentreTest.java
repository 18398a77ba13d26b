package cn.zenrevik.boom.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.bean.user.UserInfo;
import cn.zenrevik.boom.login.Session;
import cn.zenrevik.boom.ui.mine.MineCallback;
import cn.zenrevik.boom.ui.mine.MinePresenter;
import cn.zenrevik.common.base.BaseFragment;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.database.DatabaseManager;
import cn.zenrevik.player.database.entity.LocalMusicEntity;
import cn.zenrevik.player.database.entity.MusicListType;
import cn.zenrevik.player.database.entity.ResourceEntity;

import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user centre's presenter: another user's header from the server, following and unfollowing,
 * and the first sign-in's sync of the favourites kept on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    /** A page of the app that keeps what the presenter hands it. */
    public static class Page extends BaseFragment implements MineCallback {
        final MinePresenter presenter = new MinePresenter(this);
        UserInfo userInfo;
        Integer relationship;

        @Override
        public void setTabIndex(int index) {
            relationship = index;
        }

        @Override
        public void setUserInfo(UserInfo info) {
            userInfo = info;
        }

        @Override
        public void setEmptyVisibility(int visible) {
        }

        @Override
        public void toggleBackNavigation(boolean show) {
        }

        @Override
        public void setWorksCount(int count) {
        }

        @Override
        public void setCollectCount(int total) {
        }

        @Override
        public void setMessageCount(int count) {
        }

        @Override
        public void onFilterChanged(String tag, String type, Long value, Integer position) {
        }

        @Override
        public void onFilterSelected(String tag) {
        }

        @Override
        public void onFilterCleared(String tag) {
        }
    }

    private static int fansOf(String uid) {
        return HttpManager.getApiService().getUserInfo(uid).blockingFirst().getData().getFans();
    }

    @Test
    public void headerComesFromTheServerAndFollowingChangesTheCounts() throws Exception {
        AppDriver app = new AppDriver().start();
        Session.signIn("13900000601");
        final Page page = new Page();
        ((SupportActivity) app.current()).start(page);
        app.settle();

        page.presenter.loadUserInfo("1002");
        Session.until(app, () -> page.userInfo != null);
        assertEquals("阿飞", page.userInfo.getUname());
        assertFalse(page.userInfo.isFollowed());
        int fans = page.userInfo.getFans();

        page.presenter.followUser("1002");
        Session.until(app, () -> page.relationship != null);
        assertEquals(1, (int) page.relationship);
        assertEquals(fans + 1, fansOf("1002"));
        assertTrue(HttpManager.getApiService().getUserInfo("1002").blockingFirst().getData().isFollowed());

        page.relationship = null;
        page.presenter.unfollowUser("1002");
        Session.until(app, () -> page.relationship != null);
        assertEquals(0, (int) page.relationship);
        assertEquals(fans, fansOf("1002"));
    }

    @Test
    public void localFavouritesGoToTheAccountAndLeaveTheDevice() throws Exception {
        AppDriver app = new AppDriver().start();
        String uid = Session.signIn("13900000602").getUid();
        // the database object outlives a test in this process: start from empty tables
        DatabaseManager.getKVEntityDao().deleteAll();
        DatabaseManager.getMusicEntityDao().deleteAll();
        DatabaseManager.getKVEntityDao().insert(new ResourceEntity(null, "collect_video", "c101", ""));
        LocalMusicEntity fav = new LocalMusicEntity();
        fav.setMid(5002);
        fav.setName("雨后的街");
        fav.setArtist("林间");
        fav.setAlbum("雨");
        fav.setListid(MusicListType.LOCAL_FAV_LIST.getListid());
        DatabaseManager.getMusicEntityDao().insert(fav);
        final Page page = new Page();
        ((SupportActivity) app.current()).start(page);
        app.settle();

        page.presenter.syncCollectVideos();
        Session.until(app, () -> DatabaseManager.getMusicEntityDao().queryBuilder().list().isEmpty());
        assertTrue(DatabaseManager.getKVEntityDao().queryBuilder().list().isEmpty());
        List<Music> onServer = HttpManager.getApiService().getFavoriteMusic(uid).blockingFirst().getData().getList();
        assertEquals(1, onServer.size());
        assertEquals(5002, onServer.get(0).getMid());
    }
}
