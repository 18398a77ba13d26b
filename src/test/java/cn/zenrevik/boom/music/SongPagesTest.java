package cn.zenrevik.boom.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.find.FreshBus;
import cn.zenrevik.boom.ui.musicplay.MusicPlayFragment;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Issue 9 from the app's start: the music tab, and the player page opened from Discover's song section. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongPagesTest {

    @Before
    public void freshBus() throws Exception {
        FreshBus.clear();
    }

    @Test
    public void musicTabShowsCollectedAndRecentPlays() throws Exception {
        AppDriver app = new AppDriver().start().tap("音乐");
        app.waitFor(500);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("我的收藏") && texts.contains("最近播放"));
        assertTrue(texts.toString(), texts.contains("暂时没有播放的歌曲"));
    }

    @Test
    public void aSongSectionOpensThePlayerPageOnItsFirstSong() throws Exception {
        AppDriver app = new AppDriver().start().tap("发现");
        assertTrue(app.waitUntil(() -> app.texts().contains("好歌推荐")));
        app.tap("好歌推荐");
        // the pages of the section's songs, each with its name over its artist
        assertTrue(app.texts().toString(), app.waitUntil(() -> app.texts().contains("慢慢走")));
        List<Fragment> top = ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments();
        assertEquals(MusicPlayFragment.class, top.get(top.size() - 1).getClass());
        List<String> texts = app.texts();
        assertEquals(texts.toString(), texts.indexOf("慢慢走") + 1, texts.indexOf("林夕月"));
    }
}
