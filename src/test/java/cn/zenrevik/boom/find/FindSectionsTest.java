/*
 * Drives FindPresenterImpl against the server that AppDriver starts, and checks the sections it
 * hands to a view that only records them. The test calls loadFindSections on a fresh Screen. await
 * then idles the Robolectric main looper until showSections has stored a list, because the reply
 * is delivered back on the main thread. The assertions read the section names in order, then cast
 * chosen list entries to the child class each section type should produce.
 */
package cn.zenrevik.boom.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.http.bean.FindTopicResult;
import cn.zenrevik.boom.http.bean.find.BannerHeaderChild;
import cn.zenrevik.boom.http.bean.find.FindSection;
import cn.zenrevik.boom.http.bean.find.TagHeaderChild;
import cn.zenrevik.boom.ui.search.presenter.impl.FindPresenterImpl;
import cn.zenrevik.boom.ui.search.view.SearchFindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Discover page's data from the stand-in server: the sections body, sent encrypted, decoded
 * and parsed by section type.
 */
@RunWith(RobolectricTestRunner.class)
public class FindSectionsTest {

    /**
     * BeforeClass runs once for the class, so the server is up before any test builds a presenter.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    /** A screen that only records what its presenter hands it. */
    static class Screen implements SearchFindView {
        /**
         * Nothing in this test pushes an event into this subject, so streams bound through
         * bindUntilEvent are never cut off during a test.
         */
        final BehaviorSubject<FragmentEvent> lifecycle = BehaviorSubject.create();
        /**
         * Stays null until showSections runs; the wait condition in the test watches this field.
         */
        List<FindSection> sections;
        FindTopicResult topics;

        @Override public <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
            return RxLifecycle.bindUntilEvent(lifecycle, event);
        }
        @Override public void showTopicResult(FindTopicResult result) { topics = result; }
        @Override public void setSectionCount(int count) { }
        @Override public void showSections(List<FindSection> s) { sections = s; }
        @Override public void showLoading() { }
        @Override public void hideLoading() { }
        @Override public void showEmpty() { }
        @Override public MaterialDialog showLoadingDialog() { return null; }
        @Override public MaterialDialog showLoadingDialog(String text) { return null; }
        @Override public MaterialDialog showProgressDialog(String text) { return null; }
        @Override public void dismissLoadingDialog() { }
        @Override public void onRequestError(int code, String message) { }
    }

    /**
     * Polls at most 1500 times with a 10 ms sleep each, about 15 seconds in all, idling the main
     * looper every round so posted callbacks run. On timeout it returns without error and leaves
     * the failure to the assertNotNull that follows.
     */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void sectionsAreDecodedAndBuiltByType() throws Exception {
        Screen screen = new Screen();
        new FindPresenterImpl(screen).loadFindSections();
        await(() -> screen.sections != null);

        assertNotNull("the encrypted body was not decoded", screen.sections);
        List<String> names = new ArrayList<>();
        for (FindSection s : screen.sections) names.add(s.getName());
        // Comparing the list's toString checks both the order and the number of sections, not just
        // that the names are present.
        assertEquals("[推荐, 热门标签, 心情, 好歌推荐, 更多标签, 随便逛逛]", names.toString());
        // type 4: banners that say what they open
        BannerHeaderChild banner = (BannerHeaderChild) screen.sections.get(0).getList().get(1);
        assertEquals(4, banner.getSource());
        assertEquals("101", banner.getAudioId());
        // type 1: tags carrying their clips; type 2: tags with nested tags; type 5: songs only
        TagHeaderChild hotTag = (TagHeaderChild) screen.sections.get(1).getList().get(1);
        assertTrue(hotTag.getAudioList().size() > 0);
        TagHeaderChild mood = (TagHeaderChild) screen.sections.get(2).getList().get(0);
        assertTrue(mood.getChilds().size() > 0);
        // Section 3 carries its songs in getMusicList and has an empty child list, which the next
        // line checks.
        assertEquals(3, screen.sections.get(3).getMusicList().size());
        assertTrue(screen.sections.get(3).getList().isEmpty());
    }
}
