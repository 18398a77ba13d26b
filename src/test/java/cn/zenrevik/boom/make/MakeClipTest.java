/*
 * Walks the clip-making flow through AppDriver, from the app's start to the published work. The
 * flow signs in with Session, opens the song picker from the helper's message page or from the
 * player page, picks a song, then a hot picture or a device video. It then composes and publishes,
 * and confirms through HttpManager's API that the server lists the work and that the feed plays
 * it. Native graphics mode lets the test read pixels of decoded frames. Long steps such as
 * composing get 30-second waits.
 */
package cn.zenrevik.boom.make;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.R;
import cn.zenrevik.boom.feed.Feed;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.bean.BasePagingListData;
import cn.zenrevik.boom.http.bean.HotPicBean;
import cn.zenrevik.boom.http.bean.user.LoginInfo;
import cn.zenrevik.boom.login.Session;
import cn.zenrevik.boom.ui.make.ClipsLyricFragment;
import cn.zenrevik.boom.ui.make.ClipsPicBrowseFragment;
import cn.zenrevik.boom.ui.make.ClipsVideoEditFragment;
import cn.zenrevik.boom.ui.make.player.MakePlayerManager;
import cn.zenrevik.player.bean.PhraseBean;
import cn.zenrevik.player.database.DatabaseManager;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.playcontrol.PlayControlImpl;
import cn.zenrevik.service.PlayProxy;


import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Making a clip from the app's start, through its screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeClipTest {

    private AppDriver app;

    /**
     * The player page's list (a table that outlives a test in this process) starts empty.
     */
    @Before
    public void startClean() throws Exception {
        DatabaseManager.getTempPlayListEntityDao().deleteAll();
    }

    /** The player service outlives a test in this process too: it is left stopped. */
    @After
    public void leave() {
        // The table is cleared again on the way out, so a later test in the same process starts
        // from an empty list as well.
        DatabaseManager.getTempPlayListEntityDao().deleteAll();
        PlayControlImpl control = ModuleManager.getPlayControl();
        control.stop();
        // app is null when a test failed before starting the app; the wait is then skipped, since
        // there is no driver to poll with.
        if (app != null) {
            app.waitUntil(() -> !control.isPlaying());
        }
    }

    /** The helper's empty message page links to the song picker; a search lists songs, artists and albums. */
    @Test
    public void chooseASongFromTheHelperMessagesAndSearch() throws Exception {
        app = new AppDriver().start();
        // Each test signs in with its own number, so one test's favourites or works never show in
        // another; the publishing test counts on its user having exactly one work.
        openPicker("13900000801");
        search("晴川", "雨后的街");
        // the artist and album pages of the search are filled too
        assertTrue(app.texts().toString(), app.waitUntil(() -> app.texts().contains("晴川 Live")));
    }

    /** A hot song of the picker, once it plays, is used: its segment page opens with the song's length. */
    @Test
    public void aHotSongsUseOpensItsSegmentPageWithTheSongsLength() throws Exception {
        app = new AppDriver().start();
        openPicker("13900000804");
        // not the song an earlier test of the class leaves as the player's (a tap on that one pauses
        // or resumes it): its row, not the earlier song's, shows 使用
        app.tap("慢慢走");
        // The use button shows only on a row that has been tapped, so the test waits for it before
        // tapping it.
        assertTrue(app.waitUntil(() -> !Screens.shown(app, "item_search_music_usebtn").isEmpty()));
        Screens.tapShown(app, "item_search_music_usebtn");
        // The segment page must show 选择图片 and play its segment; Session.toast() supplies any toast
        // the app raised as the failure message.
        assertTrue(Session.toast(), app.waitUntil(() -> app.texts().contains("选择图片")
                && MakePlayerManager.getInstance().isPlaying(), 30_000));
        assertEquals(ClipsLyricFragment.class, app.page().getClass());
        // the server's 240 s, not read as 240 ms ("所选歌曲时长不能低于15秒")
        boolean shown = app.waitUntil(() -> "04:00".equals(pageText(R.id.tv_end_time)), 30_000);
        assertTrue(Session.toast(), shown);
    }

    /**
     * A song of a search keeps its 使用 once it plays, and 使用 opens its segment page with the
     * length of the song's file as the player reads it (a minute).
     */
    @Test
    public void aSearchedSongKeepsItsUseWhilePlayingAndUseOpensItsSegmentPage() throws Exception {
        app = new AppDriver().start();
        openPicker("13900000805");
        search("晴川", "雨后的街");
        PlayControlImpl control = ModuleManager.getPlayControl();
        app.tap("雨后的街");
        // Exactly one use button means only the tapped row shows it.
        assertTrue(app.waitUntil(() -> Screens.shown(app, "item_search_music_usebtn").size() == 1));
        // it stays once the song starts (onMusicLoaded)
        assertTrue(app.waitUntil(() -> control.getStatus() == PlayProxy.Status.PLAYING
                && control.getNowPlayingMusic() != null && control.getNowPlayingMusic().getMid() == 5002));
        // Half a second into playback, the button must still be there, showing that the
        // loaded-song callback keeps it.
        app.waitFor(500);
        assertEquals(1, Screens.shown(app, "item_search_music_usebtn").size());
        Screens.tapShown(app, "item_search_music_usebtn");
        assertTrue(app.waitUntil(() -> app.texts().contains("选择图片") && MakePlayerManager.getInstance().isPlaying(), 30_000));
        assertEquals(ClipsLyricFragment.class, app.page().getClass());
        // 01:00 is the one-minute length the player reads from the song's file.
        boolean shown = app.waitUntil(() -> "01:00".equals(pageText(R.id.tv_end_time)), 30_000);
        assertTrue(Session.toast(), shown);
    }

    /** The colour of the frames of the device's video. */
    private static final int FRAME = 0xFF3366CC;

    /**
     * A video of the device, picked on the local pictures page (its title bar's views side by
     * side), opens the trim page, whose strip shows the video's frames; 发布 cuts it, puts the
     * song's segment under it and opens the publish page, which publishes the clip, its length the
     * cut's, to the feed.
     */
    @Test
    public void aLocalVideoIsTrimmedAndPublished() throws Exception {
        app = new AppDriver().start();
        LoginInfo me = Session.signIn("13900000806");
        // The device video is filled with FRAME, so showsFrame can tell a decoded frame from the
        // placeholder.
        AppDriver.localPicture("beach.png", 90, 160, 0xFFFFCC80);
        AppDriver.localVideo("trip.mp4", 20_000, 320, 240, FRAME);
        openPicturePage();
        RecyclerView pics = (RecyclerView) app.find("hotpic_list");
        // the local pictures' tile, once the hot pictures are listed after it
        assertTrue(app.waitUntil(() -> pics.getAdapter().getItemCount() == 4 && pics.getChildCount() > 0));
        pics.findViewHolderForAdapterPosition(0).itemView.performClick();
        app.settle();

        // the local pictures page: its folders (all pictures, the videos, the camera's), and
        // 取消, 相册, the count and 完成 side by side in its title bar
        assertTrue(app.waitUntil(() -> app.page() instanceof ClipsPicBrowseFragment));
        View browser = app.page().getView();
        ListView folders = browser.findViewById(R.id.lv_folder_list);
        // The three entries are all pictures, the videos and the camera's.
        assertTrue(app.waitUntil(() -> folders.getAdapter().getCount() == 3));
        View[] bar = {browser.findViewById(R.id.tv_cancel), browser.findViewById(R.id.tv_folder_title),
                browser.findViewById(R.id.v_count_bg), browser.findViewById(R.id.tv_continue)};
        // Each title-bar view must be shown with a positive width and start at or right of the
        // previous view's right edge; for example, a cancel view at x 0 with width 80 needs the
        // next one at 80 or beyond.
        for (int i = 0; i < bar.length; i++) {
            assertTrue(i + ": " + bar[i].getWidth(), bar[i].isShown() && bar[i].getWidth() > 0);
            assertTrue(i + " overlaps", i == 0 || left(bar[i - 1]) + bar[i - 1].getWidth() <= left(bar[i]));
        }
        tapIn(browser, R.id.tv_folder_title);
        assertTrue(app.waitUntil(() -> folders.getChildCount() == 3));
        // Index 1 is the videos folder, which renames the title to 视频.
        folders.performItemClick(folders.getChildAt(1), 1, 1);
        app.settle();
        assertEquals("视频", ((TextView) bar[1]).getText().toString());
        GridView grid = browser.findViewById(R.id.gv_photo_list);
        // The videos folder holds only trip.mp4, so the grid has one cell.
        assertTrue(app.waitUntil(() -> grid.getChildCount() == 1));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        app.settle();
        // Once a video is chosen, the continue view reads 确定.
        assertEquals("确定", ((TextView) bar[3]).getText().toString());
        tapIn(browser, R.id.tv_continue);

        // the trim page: its strip shows the video's frames
        boolean trimming = app.waitUntil(() -> app.page() instanceof ClipsVideoEditFragment);
        assertTrue(Session.toast(), trimming);
        View trim = app.page().getView();
        RecyclerView strip = trim.findViewById(R.id.recycler_view_frame);
        // The strip fills in as frames decode, so the test polls until one shows FRAME.
        assertTrue(app.waitUntil(() -> showsFrame(strip)));
        // 发布: the publish page, once the cut has the song under it
        tapIn(trim, R.id.btn_pub);
        // 作品权限 appears only on the publish page, after the cut and the song's segment are
        // composed.
        boolean composed = app.waitUntil(() -> app.texts().contains("作品权限"), 30_000);
        assertTrue(Session.toast(), composed);
        app.type("as_preview_descedit", "海边的风");
        app.tap("as_preview_publicbtn");
        // The description shown and the publish button gone together mean the publish finished and
        // the app moved on.
        assertTrue(app.texts().toString(), app.waitUntil(() -> app.texts().toString().contains("海边的风")
                && Screens.shown(app, "as_preview_publicbtn").isEmpty()));
        // Page 1 of the newest works, up to 20, has the new work first.
        PhraseBean work = HttpManager.getApiService().getWorksList(me.getUid(), 1, 20, "new").blockingFirst().getList().get(0);
        assertEquals("海边的风", work.getInfo());
        // The 20-second video is cut to 15 000 ms, the segment's length.
        assertEquals(15_000, work.getDuration());
        // the page it opens plays it, with the cut's length
        assertTrue(app.waitUntil(() -> plays(work)));
        assertEquals(15_000, Feed.playing().getDuration());
    }

    /**
     * The player page's make button opens the segment page of the song playing; + and - move the
     * segment's length by a second, within 10 to 20 seconds.
     */
    @Test
    public void thePlayerPageMakeButtonOpensTheSegmentPage() throws Exception {
        app = new AppDriver().start();
        app.tap("查看原曲");
        assertTrue(app.waitUntil(() -> !Screens.shown(app, "item_play_music_make").isEmpty()));
        assertTrue(app.texts().contains("夏日来信"));
        Screens.tapShown(app, "item_play_music_make");
        assertTrue(app.waitUntil(() -> app.texts().contains("选择图片")));
        // The segment starts at 15 s; one + makes it 16, and eight − taps stop at the 10 s floor,
        // because the last six find it already there.
        assertTrue(app.texts().toString(), app.texts().contains("00:00  -  00:15"));
        app.tap("ll_add");
        assertTrue(app.texts().toString(), app.texts().contains("00:00  -  00:16"));
        for (int i = 0; i < 8; i++) {
            app.tap("ll_sub");
        }
        assertTrue(app.texts().toString(), app.texts().contains("00:00  -  00:10"));
        // At the floor − is disabled, while + stays enabled.
        assertTrue(!app.find("ll_sub").isEnabled() && app.find("ll_add").isEnabled());
    }

    /**
     * The whole chain: the song cut to its segment, a hot picture picked and composed with it into
     * a video, which is published with a topic and a description; the feed then shows it, and the
     * server lists it.
     */
    @Test
    public void aClipMadeFromASongAndAPictureIsPublishedThenTheFeedShowsIt() throws Exception {
        app = new AppDriver().start();
        LoginInfo me = Session.signIn("13900000803");
        openPicturePage();
        // the local pictures' tile, then the server's hot pictures
        RecyclerView list = (RecyclerView) app.find("hotpic_list");
        // Item 1 is the first hot picture, since item 0 is the local tile.
        assertTrue(app.waitUntil(() -> list.getAdapter().getItemCount() == 4));
        String img = ((HotPicBean) ((BaseQuickAdapter) list.getAdapter()).getItem(1)).getImg();
        // The picture address must begin with the base HttpManager.server gives the API address
        // and end with the file's path.
        assertTrue(img, img.startsWith(HttpManager.server("http://api.example/")) && img.endsWith("/files/hp1.png"));
        // getChildAt(1) relies on the list's children being laid out in adapter order from the
        // top.
        list.getChildAt(1).performClick();
        app.settle();
        // The preview's drawable loads asynchronously, so the test waits for it before confirming
        // the picture.
        assertTrue(app.waitUntil(() -> ((ImageView) app.find("hotpic_preview")).getDrawable() != null));
        app.tap("确定");

        // the publish page, once the video is composed (of the song's 15 s segment)
        assertTrue(app.waitUntil(() -> app.texts().contains("作品权限"), 30_000));
        // The chosen topic must show on the publish page and be stored by the server as t2.
        app.tap("as_preview_addtopic");
        assertTrue(app.waitUntil(() -> app.texts().contains("雨天循环")));
        app.tap("雨天循环");
        assertTrue(app.texts().toString(), app.texts().contains("雨天循环"));
        app.type("as_preview_descedit", "雨停了再出发");
        app.tap("as_preview_publicbtn");
        assertTrue(app.texts().toString(), app.waitUntil(() -> app.texts().toString().contains("雨停了再出发")
                && Screens.shown(app, "as_preview_publicbtn").isEmpty()));

        BasePagingListData<PhraseBean> works = HttpManager.getApiService()
                .getWorksList(me.getUid(), 1, 20, "new").blockingFirst();
        // A user signed in only for this test has exactly one work.
        assertEquals(1, works.getList().size());
        assertEquals("雨停了再出发", works.getList().get(0).getInfo());
        assertEquals("t2", works.getList().get(0).getTopicId());
        // The mid comes back as a string and is parsed to compare it with the song the segment was
        // cut from.
        assertEquals(5001, Long.parseLong(works.getList().get(0).getMid()));
        assertTrue(app.waitUntil(() -> plays(works.getList().get(0))));
    }

    /** Whether the video on screen plays this clip's file. */
    private static boolean plays(PhraseBean clip) {
        // %2F is the URL-encoded slash, so a clip with id 7 matches a source containing %2F7.mp4.
        return Feed.plays("%2F" + clip.getId() + ".mp4");
    }

    /** Signs in, opens the song picker from the helper's empty message page and waits for its hot songs. */
    private void openPicker(String mobile) throws Exception {
        Session.signIn(mobile);
        // Page 1 of the main pager holds the message button.
        Screens.swipeMainPager(app, 1);
        app.tap("btn_message");
        app.tap("Boom音乐小助手");
        assertTrue(app.waitUntil(() -> app.texts().toString().contains("制作作品")));
        Screens.tapLink(app, "制作作品");
        // its hot songs, and the favourites it loads on showing (none for a new user) in the list they head
        assertTrue(app.texts().toString(), app.waitUntil(() -> app.texts().contains("夏日来信")
                && app.texts().contains("没有收藏的歌曲")));
    }

    /**
     * From the feed's clip: 查看原曲, the player page's make button (the song loaded, its wave drawn
     * and its segment playing), then 选择图片, up to the picture page's hot pictures.
     */
    private void openPicturePage() {
        app.tap("查看原曲");
        assertTrue(app.waitUntil(() -> !Screens.shown(app, "item_play_music_make").isEmpty()));
        Screens.tapShown(app, "item_play_music_make");
        assertTrue(app.waitUntil(() -> MakePlayerManager.getInstance().isPlaying()));
        app.tap("选择图片");
        assertTrue(app.waitUntil(() -> app.texts().contains("热门图片")));
    }

    /** Searches the picker for the key and waits for a song it finds. */
    private void search(String key, String song) {
        app.type("search_bar_et", key);
        ((EditText) app.find("search_bar_et")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
        assertTrue(app.texts().toString(), app.waitUntil(() -> app.texts().contains(song)));
    }

    /** The text of the view with this id on the page on top. */
    private String pageText(int id) {
        return ((TextView) app.page().getView().findViewById(id)).getText().toString();
    }

    /** Taps the view with this id in the given page's view. */
    private void tapIn(View page, int id) {
        page.findViewById(id).performClick();
        app.settle();
    }

    /**
     * Window coordinates let views with different parents be compared on one axis.
     */
    private static int left(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }

    /** Whether a frame of the trim page's strip shows the video's picture (not the placeholder). */
    private static boolean showsFrame(RecyclerView strip) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            Drawable drawable = ((ImageView) strip.getChildAt(i).findViewById(R.id.image)).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap frame = ((BitmapDrawable) drawable).getBitmap();
                // Only the centre pixel is checked, and it must equal FRAME exactly.
                if (frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2) == FRAME) {
                    return true;
                }
            }
        }
        return false;
    }
}
