/*
 * Drives the app under Robolectric with native graphics through an AppDriver: each test starts it,
 * taps the "发现" tab, then asserts on the visible texts or on the class of the current page. Most
 * checks wrap the driver's waitUntil, so a condition that never comes true fails the test, and the
 * message is usually the texts on screen at that point. The two ball tests read
 * BallsCollisionView's private list through ballsOf and inspect the list object the view itself
 * holds.
 */
package cn.zenrevik.boom.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.ui.musicclips.MusicClipsFragment;
import cn.zenrevik.boom.ui.search.FindSectionFragment;
import cn.zenrevik.boom.ui.search.TopicDetailFragment;
import cn.zenrevik.boom.ui.widget.ballview.Ball;
import cn.zenrevik.boom.ui.widget.ballview.BallsCollisionView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * From the app's start: the Discover tab's sections, a search with its tips, results and
 * history, a topic's page and a section's tag list, each opening the clips feed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoverSearchTest {

    /**
     * Runs before every test, so each one starts with FreshBus cleared and not with whatever an
     * earlier test in this class left in it.
     */
    @Before
    public void freshBus() throws Exception {
        FreshBus.clear();
    }

    @Test
    public void discoverTabShowsTheDecodedSections() throws Exception {
        AppDriver app = new AppDriver().start().tap("发现");
        // The section header only appears once the tab's data has arrived, so the test waits for
        // it before reading the other texts.
        assertTrue(app.texts().toString(), app.waitUntil(() -> app.texts().contains("好歌推荐")));
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("热门标签") && texts.contains("治愈") && texts.contains("更多标签"));
    }

    @Test
    public void searchListsClipsUsersAndSongsAndKeepsTheWord() throws Exception {
        AppDriver app = new AppDriver().start().tap("发现");
        app.waitFor(1000);
        // The fixed pauses give the search page time to open and its box time to take input before
        // the word is typed.
        app.tap("find_searchbar_search");
        app.waitFor(1500);
        app.type("search_bar_et", "雨");
        // The tips list appears while typing and before any search is sent, so the song title
        // showing up here proves the tips request ran.
        assertTrue("tips", app.waitUntil(() -> app.texts().contains("雨后的街")));

        ((TextView) app.find("search_bar_et")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
        assertTrue(app.texts().toString(), app.waitUntil(() -> app.texts().contains("为你找到1首相关歌曲")));
        List<String> results = app.texts();
        assertTrue("clip " + results, results.contains("雨停了，街还亮着"));
        assertTrue("user " + results, results.contains("小鹿"));
        assertTrue("topic " + results, results.contains("雨天循环"));
        assertTrue("song " + results, results.contains("雨后的街"));

        // an empty box shows the history (the word just searched) and the hot words
        app.tap("search_bar_btn_clear");
        assertTrue(app.waitUntil(() -> app.texts().contains("热门搜索")));
        List<String> history = app.texts();
        // The word must sit in the history block: after the "清空搜索历史" row and before the "热门搜索"
        // header. For example, with indexes 3, 5 and 8 for those three texts, the check passes.
        // "Night Drive" must also be listed somewhere on the same screen.
        assertTrue(history.toString(), history.indexOf("雨") > history.indexOf("清空搜索历史")
                && history.indexOf("雨") < history.indexOf("热门搜索") && history.contains("Night Drive"));
    }

    @Test
    public void aTopicRowOpensTheTopicWithItsClips() throws Exception {
        AppDriver app = new AppDriver().start().tap("发现");
        assertTrue(app.waitUntil(() -> app.texts().contains("好歌推荐")));
        RecyclerView list = (RecyclerView) app.find("find_list");
        // A RecyclerView only binds the rows near the viewport, so the list scrolls to its last
        // position to bring the topic rows into view before their texts are searched.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(app.texts().toString(), app.waitUntil(() -> app.texts().contains("雨天循环")));
        app.tap("雨天循环");
        assertTrue(app.waitUntil(() -> app.page() instanceof TopicDetailFragment));
        // the header from the topic's id, then its hot clips; a clip opens the feed on it
        assertTrue(app.texts().toString(), app.waitUntil(() -> app.texts().containsAll(
                Arrays.asList("#雨天循环", "由@阿飞发起的话题", "下雨天单曲循环的歌", "-共有1人参加-"))));
        RecyclerView clips = (RecyclerView) app.find("find_detail_list");
        // The topic has exactly one hot clip. Clicking before that row is bound would find no
        // child at index 0.
        assertTrue(app.waitUntil(() -> clips.getChildCount() == 1));
        clips.getChildAt(0).performClick();
        app.settle();
        assertTrue(app.texts().toString(), app.waitUntil(() -> app.page() instanceof MusicClipsFragment
                && app.texts().toString().contains("雨停了，街还亮着")));
    }

    @Test
    public void aSectionsMoreListsItsTagsAndATagOpensItsClips() throws Exception {
        AppDriver app = new AppDriver().start().tap("发现");
        assertTrue(app.waitUntil(() -> app.texts().contains("好歌推荐")));
        app.tap("更多");
        assertTrue(app.waitUntil(() -> app.page() instanceof FindSectionFragment));
        assertTrue(app.texts().toString(), app.waitUntil(() -> app.texts().contains("宠物")));
        List<String> texts = app.texts();
        // Checks this section's exact tags: "日常" is a tag of the ball section, so seeing it here
        // would mean the wrong section's tags were listed.
        assertTrue(texts.toString(), texts.contains("治愈") && texts.contains("旅行") && !texts.contains("日常"));
        app.tap("旅行");
        assertTrue(app.texts().toString(), app.waitUntil(() -> app.page() instanceof MusicClipsFragment
                && app.texts().toString().contains("海边的傍晚，配上这首刚刚好")));
    }

    /** The balls the view holds (its private list, in the order they were added). */
    @SuppressWarnings("unchecked")
    private static List<Ball> ballsOf(BallsCollisionView view) throws Exception {
        // Field.get returns the reference held in the view, so the caller sees balls added later,
        // and its size changes with them.
        Field field = BallsCollisionView.class.getDeclaredField("balls");
        field.setAccessible(true);
        return (List<Ball>) field.get(view);
    }

    @Test
    public void aBallOfTheBallSectionOpensItsTagsClips() throws Exception {
        AppDriver app = new AppDriver().start().tap("发现");
        assertTrue(app.texts().toString(), app.waitUntil(() -> app.texts().contains("随便逛逛")));
        // the section's tags float as balls, each with its name drawn on it
        BallsCollisionView view = (BallsCollisionView) app.find("item_find_header_mini_ballview");
        assertTrue(view.isShown());
        List<Ball> balls = ballsOf(view);
        List<String> names = new ArrayList<>();
        for (Ball ball : balls) {
            names.add(ball.getInfo().getBallName());
        }
        // Four balls, in the order they were added; the overflow test below builds on this count.
        assertEquals(Arrays.asList("宠物", "旅行", "夜景", "日常"), names);

        // a tap at the first ball's centre (the first ball there) opens that tag's clips
        Ball first = balls.get(0);
        // A DOWN and an UP at the same point and the same time form a tap. The ball's centre is
        // used because a point near an edge could miss it or land on a neighbour.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, first.centerX, first.centerY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, first.centerX, first.centerY, 0));
        app.settle();
        assertTrue(app.texts().toString(), app.waitUntil(() -> app.page() instanceof MusicClipsFragment
                && app.texts().toString().contains("猫和我都不想起床")));
    }

    @Test
    public void aBallSectionWithMoreTagsThanTheStripHoldsLeavesTheRestOut() throws Exception {
        AppDriver app = new AppDriver().start().tap("发现");
        assertTrue(app.texts().toString(), app.waitUntil(() -> app.texts().contains("随便逛逛")));
        BallsCollisionView view = (BallsCollisionView) app.find("item_find_header_mini_ballview");
        List<Ball> balls = ballsOf(view);
        // as the section's adapter adds one ball per tag, 200 tags more than the strip's room
        Thread adding = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                view.addBall(balls.get(0).getInfo());
            }
        });
        // A daemon thread does not keep the JVM alive if the loop is still running when the join
        // times out.
        adding.setDaemon(true);
        adding.start();
        // Waits at most 20 seconds. If the thread is still alive after that, the next assertion
        // fails instead of the test blocking.
        adding.join(20000);
        assertTrue("adding a ball with no free spot left never ends", !adding.isAlive());
        // The view started with four balls, so all 200 adds succeeding would give 204. Any count
        // below that shows that at least one add was turned away for lack of room.
        assertTrue(balls.size() < 204);
    }

}
