package cn.zenrevik.boom.make;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.login.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Making a clip from the app's start, through its screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeClipTest {

    /** The helper's empty message page links to the song picker; a search lists the songs; one is used. */
    @Test
    public void chooseASongFromTheHelperMessagesAndSearch() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppDriver app = new AppDriver().start();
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
        app.tap("雨后的街");
        Screens.tapShown(app, "item_search_music_usebtn");
        assertTrue(app.texts().toString(), app.waitUntil(() -> !Screens.shown(app, "lyricedit_selpicbtn").isEmpty()));
        System.out.println("TEXTS " + app.texts());
    }
}
