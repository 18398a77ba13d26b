/*
 * Shared helpers for the user and sign-in tests. They find the visible fragment of a class across
 * nested fragment managers, reach its views by id name, and tap them. They also move the main
 * pager and step its scroll by hand until it rests. start() keeps the driver it creates in a
 * static field, so close() can destroy that driver's activities in reverse order and sign out
 * after each test. A test must therefore call start() through this class for close() to find its
 * activities.
 */
package cn.zenrevik.boom.mine;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.manager.UserInfoManager;
import cn.zenrevik.boom.ui.main.MainFragment;
import cn.zenrevik.boom.ui.main.MainPagerFragment;
import cn.zenrevik.boom.ui.musicclips.MusicClipsFragment;
import cn.zenrevik.player.bean.PhraseBean;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** For the user and sign-in tests: the pages on screen and their views, the main pager's swipe. */
public final class Screens {

    private Screens() {
    }

    /** The shown page of the given class (searched through the nested fragment managers; the last one), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(AppDriver app, Class<T> cls) {
        // The search starts at the activity's own fragment manager and goes down through every
        // child manager.
        return find(((FragmentActivity) app.current()).getSupportFragmentManager(), cls);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        // A later match, or a match nested inside the current one, overwrites the earlier one, so
        // the deepest and last visible match is returned.
        T found = null;
        for (Fragment f : fm.getFragments()) {
            // a hidden page, or a page of a view pager scrolled off screen, is not shown
            View v = f.getView();
            // A page in a ViewPager counts only when its left edge equals the pager's scroll. For
            // example, in a 1080-wide pager scrolled to 1080, only the page at left 1080 is taken.
            if (!f.isVisible() || v.getParent() instanceof ViewPager && v.getLeft() != ((ViewPager) v.getParent()).getScrollX()) {
                continue;
            }
            if (cls.isInstance(f)) {
                found = (T) f;
            }
            // Children are searched even when this fragment is not a match, because the wanted
            // page may sit inside a container page.
            T inner = find(f.getChildFragmentManager(), cls);
            if (inner != null) {
                found = inner;
            }
        }
        return found;
    }

    /** The view of the given id name on the shown page of that class. */
    public static View view(AppDriver app, Class<? extends Fragment> cls, String id) {
        Fragment page = page(app, cls);
        // The id is looked up only inside the found page's view, so a view with the same id on
        // another page is not picked.
        View view = page.getView().findViewById(app.current().getResources()
                .getIdentifier(id, "id", app.current().getPackageName()));
        if (view == null) {
            throw new IllegalArgumentException("no view " + id + " on " + cls.getSimpleName());
        }
        return view;
    }

    public static String text(AppDriver app, Class<? extends Fragment> cls, String id) {
        return ((TextView) view(app, cls, id)).getText().toString();
    }

    public static void tap(AppDriver app, Class<? extends Fragment> cls, String id) {
        view(app, cls, id).performClick();
        app.settle();
    }

    /** Swipes the main pager from the feed to page 1, as a finger drags it leftwards. */
    public static void swipeToUserPage(AppDriver app) {
        // The pager is the viewPager field of the visible MainPagerFragment.
        ViewPager pager = page(app, MainPagerFragment.class).viewPager;
        pager.beginFakeDrag();
        // A negative offset moves the content left, as a finger dragging leftwards, by seven
        // tenths of the pager's width.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        app.settle();
        // The drag ends only after settle(), so the pager sees the move before the release.
        pager.endFakeDrag();
        pagerSettles(app);
    }

    /**
     * Lets the main pager's scroll run to its current page: Robolectric draws no frames, so the
     * scroll is stepped here as each drawn frame would (computeScroll).
     */
    public static void pagerSettles(AppDriver app) {
        ViewPager pager = page(app, MainPagerFragment.class).viewPager;
        // Each round steps the scroll once and stops when scrollX reaches currentItem times the
        // width. For example, page 1 in a 1080-wide pager stops at 1080.
        app.waitUntil(() -> {
            pager.computeScroll();
            return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
        });
        // the frames after the last step end the scroll (the pager then sets its current page up)
        for (int i = 0; i < 5; i++) {
            pager.computeScroll();
            app.waitFor(20);
        }
    }

    /** Taps the navigation (back) icon of the toolbar of the shown page of that class (the main pager may scroll). */
    public static void tapNavigation(AppDriver app, Class<? extends Fragment> cls) {
        // The first ImageButton found depth-first in the toolbar is taken as the navigation icon.
        imageButtonIn(view(app, cls, "toolbar")).performClick();
        pagerSettles(app);
    }

    private static View imageButtonIn(View view) {
        if (view instanceof android.widget.ImageButton) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = imageButtonIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The clip the feed shows. */
    public static PhraseBean currentClip(AppDriver app) {
        MainFragment main = page(app, MainFragment.class);
        // The first of MainFragment's fragments is the clips feed, whose current phrase is the one
        // on screen.
        return ((MusicClipsFragment) main.getFragments()[0]).getCurrentPhrase();
    }

    private static AppDriver last;

    /** Starts the app (AppDriver.start), to be closed by close() after the test. */
    public static AppDriver start() throws Exception {
        last = new AppDriver().start();
        return last;
    }

    /**
     * Destroys the activities of the app that start() opened: an activity left alive stays on the
     * default EventBus, and would take the next test's events (such as pages to start) as well.
     */
    @SuppressWarnings("unchecked")
    public static void close() throws Exception {
        // When no start() ran since the last close, there are no activities to destroy and no
        // sign-out is done.
        if (last == null) {
            return;
        }
        // AppDriver's private "stack" list of activity controllers is read by reflection to reach
        // every activity it opened.
        java.lang.reflect.Field field = AppDriver.class.getDeclaredField("stack");
        field.setAccessible(true);
        java.util.List<ActivityController<?>> stack = (java.util.List<ActivityController<?>>) field.get(last);
        // Activities are destroyed from the newest down, each going through pause, stop and
        // destroy in that order.
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
        }
        last = null;
        // The sign-out happens after the activities are gone, so none of them reacts to it.
        signOut();
    }

    /** Starts from a signed-out app (the sign-in is kept for the process). */
    public static void signOut() {
        UserInfoManager.getInstance().logout();
    }

    /** Confirms the material dialog on screen. */
    public static void confirm(AppDriver app) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        app.settle();
    }
}
