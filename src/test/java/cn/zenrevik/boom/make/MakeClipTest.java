package cn.zenrevik.boom.make;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.bean.BasePagingListData;
import cn.zenrevik.boom.http.bean.HotPicBean;
import cn.zenrevik.boom.http.bean.user.LoginInfo;
import cn.zenrevik.boom.login.Session;
import cn.zenrevik.boom.ui.make.player.MakePlayerManager;
import cn.zenrevik.player.bean.PhraseBean;
import cn.zenrevik.player.database.DatabaseManager;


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

    @After
    public void leave() {
        DatabaseManager.getTempPlayListEntityDao().deleteAll();
    }

    /** The helper's empty message page links to the song picker; a search lists songs, artists and albums. */
    @Test
    public void chooseASongFromTheHelperMessagesAndSearch() throws Exception {
        app = new AppDriver().start();
        Session.signIn("13900000801");
        Screens.swipeMainPager(app, 1);
        app.tap("btn_message");
        app.tap("Boom音乐小助手");
        assertTrue(app.waitUntil(() -> app.texts().toString().contains("制作作品")));
        Screens.tapLink(app, "制作作品");
        assertTrue(app.texts().toString(), app.waitUntil(() -> app.texts().contains("夏日来信")));

        app.type("search_bar_et", "晴川");
        ((EditText) app.find("search_bar_et")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
        assertTrue(app.texts().toString(), app.waitUntil(() -> app.texts().contains("雨后的街")));
        // the artist and album pages of the search are filled too
        assertTrue(app.texts().toString(), app.texts().contains("晴川 Live"));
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
        assertTrue(app.texts().toString(), app.texts().contains("00:00  -  00:15"));
        app.tap("ll_add");
        assertTrue(app.texts().toString(), app.texts().contains("00:00  -  00:16"));
        for (int i = 0; i < 8; i++) {
            app.tap("ll_sub");
        }
        assertTrue(app.texts().toString(), app.texts().contains("00:00  -  00:10"));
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
        app.tap("查看原曲");
        assertTrue(app.waitUntil(() -> !Screens.shown(app, "item_play_music_make").isEmpty()));
        Screens.tapShown(app, "item_play_music_make");
        // the song loaded, its wave drawn and its segment playing
        assertTrue(app.waitUntil(() -> MakePlayerManager.getInstance().isPlaying()));
        app.tap("选择图片");

        // the picture page: the local pictures' tile, then the server's hot pictures
        assertTrue(app.waitUntil(() -> app.texts().contains("热门图片")));
        RecyclerView list = (RecyclerView) app.find("hotpic_list");
        assertTrue(app.waitUntil(() -> list.getAdapter().getItemCount() == 4));
        String img = ((HotPicBean) ((BaseQuickAdapter) list.getAdapter()).getItem(1)).getImg();
        assertTrue(img, img.startsWith(HttpManager.server("http://api.example/")) && img.endsWith("/files/hp1.png"));
        list.getChildAt(1).performClick();
        app.settle();
        assertTrue(app.waitUntil(() -> ((ImageView) app.find("hotpic_preview")).getDrawable() != null));
        app.tap("确定");

        // the publish page, once the video is composed
        assertTrue(app.waitUntil(() -> app.texts().contains("作品权限")));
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
        assertEquals(1, works.getList().size());
        assertEquals("雨停了再出发", works.getList().get(0).getInfo());
        assertEquals("t2", works.getList().get(0).getTopicId());
        assertEquals(5001, Long.parseLong(works.getList().get(0).getMid()));
    }
}
