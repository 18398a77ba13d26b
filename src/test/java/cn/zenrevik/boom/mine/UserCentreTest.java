/*
 * Exercises the user centre screens against the server reached through HttpManager's API service.
 * A test signs in with Session, starts the app with Screens.start, taps views found by their id
 * name inside a fragment, and compares their texts with what the API returns for the same user.
 * Blocking API calls both set up server state (follows, comments, profile names, deletions) and
 * check that state after the UI has acted. Several tests switch accounts during setup: the second
 * sign-in acts as another user, and the first account is signed in again before the app starts.
 * Local database tables outlive each test, so tests that rely on local records clear them first.
 */
package cn.zenrevik.boom.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.bean.comment.CommentPostBody;
import cn.zenrevik.boom.http.bean.user.UserInfo;
import cn.zenrevik.boom.login.Session;
import cn.zenrevik.boom.ui.message.MessageDetailFragment;
import cn.zenrevik.boom.ui.message.MessageFragment;
import cn.zenrevik.boom.ui.mine.FriendListFragment;
import cn.zenrevik.boom.ui.mine.UserCenterFragment;
import cn.zenrevik.boom.ui.mine.dialog.PriseCountDialog;
import cn.zenrevik.boom.ui.mine.dialog.SyncLocalDataDialog;
import cn.zenrevik.boom.ui.musicclips.MusicClipsFragment;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.database.DatabaseManager;
import cn.zenrevik.player.database.entity.LocalMusicEntity;
import cn.zenrevik.player.database.entity.MusicListType;
import cn.zenrevik.player.database.entity.ResourceEntity;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The user centre from the app's start: the clip author's page a swipe away (follow, likes dialog),
 * the own page's tab (fans, messages) and the first visit's sync of the favourites kept on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void close() throws Exception {
        Screens.close();
    }

    private static UserInfo user(String uid) {
        // Reads the user synchronously as the signed-in account sees them, which is why isFollowed
        // can change between calls; blockingFirst throws if the request fails.
        return HttpManager.getApiService().getUserInfo(uid).blockingFirst().getData();
    }

    @Test
    public void aSwipeShowsTheClipsAuthorWhomTheUserFollowsAndUnfollows() throws Exception {
        Session.signIn("13900000601");
        AppDriver app = Screens.start();
        // Gives the first clip time to load before its author's uid is read.
        app.waitFor(300);
        String uid = Screens.currentClip(app).getUid();
        // This snapshot is taken before any follow, so later fan counts are compared with its
        // value plus one.
        UserInfo author = user(uid);
        Screens.swipeToUserPage(app);
        // startsWith rather than equals, so the view's text may continue past the name.
        assertTrue(app.waitUntil(() -> Screens.text(app, UserCenterFragment.class, "tv_user_name").startsWith(author.getUname())));
        assertEquals(author.getIntro(), Screens.text(app, UserCenterFragment.class, "tv_user_desc"));
        assertEquals("关注TA", Screens.text(app, UserCenterFragment.class, "btn_focus"));

        // the works tab lists the author's clips and counts them in its title
        int works = HttpManager.getApiService().getWorksList(uid, 1, 20, "new").blockingFirst().getTotal();
        // Another user's page has three tabs; the guest's own page further down has two.
        TabLayout tabs = (TabLayout) Screens.view(app, UserCenterFragment.class, "tab_layout");
        assertTrue(app.waitUntil(() -> tabs.getTabCount() == 3));
        // Index 1 is the works tab, and its custom view holds the title text.
        tabs.getTabAt(1).select();
        TextView worksTab = tabs.getTabAt(1).getCustomView().findViewById(cn.zenrevik.boom.R.id.tab_text);
        // The wait's result is ignored; the assertion on the next line gives a clearer failure
        // message.
        app.waitUntil(() -> worksTab.getText().toString().equals("作品 " + works));
        assertEquals("作品 " + works, worksTab.getText().toString());
        // A positive count keeps the title check from passing on an empty list.
        assertTrue(works > 0);

        // The first tap follows: the label changes, and the server reports the author as followed
        // with one more fan.
        Screens.tap(app, UserCenterFragment.class, "btn_focus");
        assertTrue(app.waitUntil(() -> "已关注".equals(Screens.text(app, UserCenterFragment.class, "btn_focus"))));
        assertTrue(user(uid).isFollowed());
        assertEquals(author.getFans() + 1, user(uid).getFans());
        assertTrue(Screens.text(app, UserCenterFragment.class, "tv_fans_count").endsWith(String.valueOf(author.getFans() + 1)));

        // Tapping the like count opens the dialog, whose text is the author's like count followed
        // by a suffix.
        Screens.tap(app, UserCenterFragment.class, "tv_prise_count");
        PriseCountDialog dialog = Screens.page(app, PriseCountDialog.class);
        assertEquals(author.getZan() + "个赞", ((TextView) dialog.getView().findViewById(cn.zenrevik.boom.R.id.tv_prise_count)).getText().toString());
        dialog.dismiss();
        // The dialog is dismissed and the looper run so that the follow button can be tapped
        // again.
        app.settle();

        // The second tap unfollows, which brings the fan count back to the snapshot's value.
        Screens.tap(app, UserCenterFragment.class, "btn_focus");
        assertTrue(app.waitUntil(() -> "关注TA".equals(Screens.text(app, UserCenterFragment.class, "btn_focus"))));
        assertFalse(user(uid).isFollowed());
        assertEquals(author.getFans(), user(uid).getFans());
    }

    @Test
    public void theOwnTabListsANewFanAndTheFollowMessage() throws Exception {
        // signIn returns the account; its uid is the one the second account follows.
        String uid = Session.signIn("13900000603").getUid();
        // As the second account, sets a display name and follows the first account, so the first
        // account has exactly one fan.
        Session.signIn("13900000604");
        HttpManager.getApiService().updateUserInfo("晨光", null, null, null, null, null).blockingFirst();
        HttpManager.getApiService().followUser(uid).blockingFirst();
        // Signs the first account back in before the app starts, so the user centre shows that
        // account.
        Session.signIn("13900000603");
        AppDriver app = Screens.start();
        app.tap("我的");
        assertTrue(app.waitUntil(() -> Screens.text(app, UserCenterFragment.class, "tv_fans_count").endsWith("1")));
        // The badge appears because the follow created an unread message.
        assertTrue(app.waitUntil(() -> Screens.view(app, UserCenterFragment.class, "tv_badge").isShown()));

        // Tapping the fan count opens the friend list, which must show the follower's name.
        Screens.tap(app, UserCenterFragment.class, "tv_fans_count");
        assertTrue(app.waitUntil(() -> app.texts().contains("晨光")));
        assertTrue(Screens.page(app, FriendListFragment.class) != null);
        // Going back returns to the user centre, so the message button can be tapped next.
        app.back();

        Screens.tap(app, UserCenterFragment.class, "btn_message");
        assertTrue(Screens.page(app, MessageFragment.class) != null);
        // Tapping the tab labelled 粉丝 in the message page opens the detail list of follow
        // messages.
        app.tap("粉丝");
        assertTrue(app.waitUntil(() -> Screens.page(app, MessageDetailFragment.class) != null && app.texts().contains("晨光")));
        // once listed, the follow is no longer unread
        assertEquals(0, HttpManager.getApiService().getUnReadMessage().blockingFirst().getData().getTotal());
    }

    @Test
    public void aFollowedUsersRowOpensTheirPage() throws Exception {
        // This is the reverse direction of the test before: the second account follows the first,
        // which carries a display name.
        String uid = Session.signIn("13900000606").getUid();
        HttpManager.getApiService().updateUserInfo("远山", null, null, null, null, null).blockingFirst();
        Session.signIn("13900000605");
        HttpManager.getApiService().followUser(uid).blockingFirst();
        AppDriver app = Screens.start();
        app.tap("我的");
        // Waits for the following count, not the fan count, to end in 1.
        assertTrue(app.waitUntil(() -> Screens.text(app, UserCenterFragment.class, "tv_focus_count").endsWith("1")));

        Screens.tap(app, UserCenterFragment.class, "tv_focus_count");
        assertTrue(app.waitUntil(() -> Screens.page(app, FriendListFragment.class) != null && app.texts().contains("远山")));
        // The condition checks both that the list has closed and that the tapped user's page is
        // open.
        app.tap("远山");
        assertTrue(app.waitUntil(() -> Screens.page(app, FriendListFragment.class) == null
                && Screens.text(app, UserCenterFragment.class, "tv_user_name").startsWith("远山")));
    }

    /** From the app's start: 我的, its messages, then 评论, until the comment with this text is listed. */
    static AppDriver openCommentMessages(String comment) throws Exception {
        // The caller must sign in first, because the messages belong to the signed-in account.
        AppDriver app = Screens.start();
        app.tap("我的");
        Screens.tap(app, UserCenterFragment.class, "btn_message");
        app.tap("评论");
        assertTrue(app.waitUntil(() -> Screens.page(app, MessageDetailFragment.class) != null
                && app.texts().contains(comment)));
        return app;
    }

    @Test
    public void aMessagesAvatarOpensItsUsersPage() throws Exception {
        // the seed's 小鹿 (mobile 13800000001) has 阿飞's comment on her clip among her messages
        Session.signIn("13800000001");
        AppDriver app = openCommentMessages("这片海好蓝");

        Screens.tap(app, MessageDetailFragment.class, "iv_avatar");
        assertTrue(app.waitUntil(() -> Screens.page(app, MessageDetailFragment.class) == null
                && Screens.text(app, UserCenterFragment.class, "tv_user_name").startsWith("阿飞")));
    }

    @Test
    public void aCommentMessageOfADeletedClipOpensAnEmptyClipPage() throws Exception {
        // 阿飞 comments on 小鹿's clip 106 and she deletes the clip; the comment stays among her messages
        Session.signIn("13800000002");
        // Posted as the commenter before the clip's owner deletes the clip, so the comment message
        // stays after the clip is gone.
        HttpManager.getApiService().postComment("106", new CommentPostBody("菜市场好热闹"), null).blockingFirst();
        Session.signIn("13800000001");
        // The deletion happens before the app starts, so the message list already refers to a
        // missing clip.
        HttpManager.getApiService().deletePhrase("106").blockingFirst();
        AppDriver app = openCommentMessages("菜市场好热闹");

        // on a device an error no observer takes ends the app
        List<Throwable> crashes = new ArrayList<>();
        // Collects the errors that RxJava could not deliver, so the test can assert there were
        // none.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            // Tapping the video info of the deleted clip must open the clips page showing its
            // empty-data text.
            Screens.tap(app, MessageDetailFragment.class, "rl_video_info");
            assertTrue(app.waitUntil(() -> Screens.page(app, MusicClipsFragment.class) != null
                    && app.texts().contains("暂无数据")));
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            // In finally, so a failing assertion still resets RxJava's handler to its default for
            // later tests in the process.
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    @Test
    public void aGuestsLikedClipThatCanNotBeReadShowsTheLikesTabsError() throws Exception {
        // No account is signed in, so the user centre is the guest's.
        AppDriver app = Screens.start();
        DatabaseManager.getKVEntityDao().deleteAll();
        // A single collect_video record for clip 101 gives the guest's likes tab one clip to load,
        // and that load ends in the error text.
        DatabaseManager.getKVEntityDao().insert(new ResourceEntity(null, "collect_video", "101", ""));
        app.tap("我的");
        TabLayout tabs = (TabLayout) Screens.view(app, UserCenterFragment.class, "tab_layout");
        // The guest's page has two tabs; index 1 is the likes tab.
        assertTrue(app.waitUntil(() -> tabs.getTabCount() == 2));
        tabs.getTabAt(1).select();
        assertTrue(app.waitUntil(() -> app.texts().contains("加载失败，点击重试")));
    }

    @Test
    public void theFirstVisitOfTheOwnTabSendsTheDevicesFavouritesToTheAccount() throws Exception {
        // The uid is kept to query the account's favourites on the server after the sync.
        String uid = Session.signIn("13900000602").getUid();
        AppDriver app = Screens.start();
        // the database object outlives a test in this process: start from empty tables
        DatabaseManager.getKVEntityDao().deleteAll();
        DatabaseManager.getMusicEntityDao().deleteAll();
        // One saved clip and one favourite song leave both local tables with rows before the first
        // visit.
        DatabaseManager.getKVEntityDao().insert(new ResourceEntity(null, "collect_video", "101", ""));
        LocalMusicEntity fav = new LocalMusicEntity();
        fav.setMid(5002);
        fav.setName("雨后的街");
        fav.setArtist("林间");
        fav.setAlbum("雨");
        // LOCAL_FAV_LIST's list id is what marks this song as a device favourite.
        fav.setListid(MusicListType.LOCAL_FAV_LIST.getListid());
        DatabaseManager.getMusicEntityDao().insert(fav);

        app.tap("我的");
        // The first visit to the own tab with local records shows the sync dialog; the test
        // confirms it.
        SyncLocalDataDialog dialog = Screens.page(app, SyncLocalDataDialog.class);
        dialog.getView().findViewById(cn.zenrevik.boom.R.id.btn_confirm).performClick();
        // The sync deletes local rows once they are sent: the test waits for the music table to
        // empty, then checks the key-value table.
        assertTrue(app.waitUntil(() -> DatabaseManager.getMusicEntityDao().queryBuilder().list().isEmpty()));
        assertTrue(DatabaseManager.getKVEntityDao().queryBuilder().list().isEmpty());
        List<Music> onServer = HttpManager.getApiService().getFavoriteMusic(uid).blockingFirst().getData().getList();
        // Exactly the one device favourite, mid 5002, is now on the account.
        assertEquals(1, onServer.size());
        assertEquals(5002, onServer.get(0).getMid());
    }

    @Test
    public void aSyncWithSavedClipsButNoFavouriteSongsEndsAndClearsTheDevicesRecords() throws Exception {
        // Uses the same account as the test before; that earlier sync does not matter here because
        // the tables are cleared below.
        Session.signIn("13900000602");
        AppDriver app = Screens.start();
        DatabaseManager.getKVEntityDao().deleteAll();
        DatabaseManager.getMusicEntityDao().deleteAll();
        // Only a clip record and no favourite songs, the case the test name describes.
        DatabaseManager.getKVEntityDao().insert(new ResourceEntity(null, "collect_video", "101", ""));

        app.tap("我的");
        SyncLocalDataDialog dialog = Screens.page(app, SyncLocalDataDialog.class);
        dialog.getView().findViewById(cn.zenrevik.boom.R.id.btn_confirm).performClick();
        // The clip records are still cleared even though no songs were sent.
        assertTrue(app.waitUntil(() -> DatabaseManager.getKVEntityDao().queryBuilder().list().isEmpty()));
        // getLatestDialog returns the last dialog shown, here the sync dialog, which must close.
        assertTrue(app.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }
}
