/*
 * Helpers the feed tests share. start makes the active network a connected Wi-Fi, launches the app
 * and waits until the feed list holds more than one clip. The other helpers read that list, its
 * rows and the MusicClipsFragment found by walking the fragment tree, and drive it by scrolling,
 * clicking or tapping in dialogs. Each action ends with AppDriver's settle or a wait, so the next
 * read sees its result. Dialog views are matched by id name first and by exact text second.
 */
package cn.zenrevik.boom.feed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdMgr;
import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.musicclips.MusicClipsFragment;
import cn.zenrevik.player.bean.PhraseBean;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** For the feed tests: the app started on Wi-Fi, and the feed page's list, clip and player. */
public final class Feed {

    private Feed() {
    }

    /** Starts the app as on a phone on Wi-Fi (on mobile data the video player first asks). */
    public static AppDriver start() throws Exception {
        // The network is set before start, so it is the state the app sees from its first screen
        // on.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppDriver app = new AppDriver().start();
        // The list is looked up again on every poll rather than kept. Requiring more than one item
        // lets tests swipe to position 1 at once.
        app.waitUntil(() -> list(app).getAdapter() != null && list(app).getAdapter().getItemCount() > 1);
        return app;
    }

    static RecyclerView list(AppDriver app) {
        return (RecyclerView) app.find("recycler_view");
    }

    /** The feed fragment on screen. */
    static MusicClipsFragment fragment(AppDriver app) {
        // Searches every top-level support fragment and, through find, their children depth-first,
        // and returns the first MusicClipsFragment. It returns null when none is attached, which
        // makes clip throw.
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) app.current())
                .getSupportFragmentManager().getFragments()) {
            MusicClipsFragment found = find(f);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static MusicClipsFragment find(android.support.v4.app.Fragment f) {
        if (f instanceof MusicClipsFragment) {
            return (MusicClipsFragment) f;
        }
        for (android.support.v4.app.Fragment c : f.getChildFragmentManager().getFragments()) {
            MusicClipsFragment found = find(c);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The clip on screen. */
    static PhraseBean clip(AppDriver app) {
        // Throws NullPointerException if no feed fragment is on screen.
        return fragment(app).getCurrentPhrase();
    }

    /** The playing video view, or null. */
    public static Jzvd playing() {
        Jzvd current = JzvdMgr.getCurrentJzvd();
        // Only a player in the playing state counts: one that is preparing or paused gives null.
        return current != null && current.currentState == Jzvd.CURRENT_STATE_PLAYING ? current : null;
    }

    /** Whether a video plays whose address holds part (a file's name). */
    public static boolean plays(String part) {
        // Matches by substring, so "c101.wav" is found anywhere in the current source's full
        // address.
        return playing() != null && playing().jzDataSource.getCurrentUrl().toString().contains(part);
    }

    /** A view of the row at position. */
    static View row(AppDriver app, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // swipe to the position first; otherwise this throws.
        return list(app).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Swipes up to the clip at position, as a fling does, and lets the list settle. */
    static void swipeTo(AppDriver app, int position) {
        // A smooth scroll runs over many frames, so a fixed 1000 ms wait lets it and any resulting
        // page change finish, rather than polling for a condition.
        list(app).smoothScrollToPosition(position);
        app.waitFor(1000);
    }

    /** Taps the view of the row at position. */
    static void tapRow(AppDriver app, int position, int id) {
        row(app, position, id).performClick();
        app.settle();
    }

    /** The dialog fragment of the given class showing now, or null. */
    public static <T extends android.support.v4.app.DialogFragment> T dialog(AppDriver app, Class<T> type) {
        // The fragments are copied into a new list because the loop appends each fragment's
        // children to it, which makes this a breadth-first walk. The bound all.size() is read
        // again on every pass, so the appended children are visited too.
        java.util.List<android.support.v4.app.Fragment> all = new java.util.ArrayList<>(
                ((android.support.v4.app.FragmentActivity) app.current()).getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            android.support.v4.app.Fragment f = all.get(i);
            all.addAll(f.getChildFragmentManager().getFragments());
            // A dialog fragment whose dialog exists but is no longer showing is skipped, so a
            // closed sheet gives null.
            if (type.isInstance(f) && ((android.support.v4.app.DialogFragment) f).getDialog() != null
                    && ((android.support.v4.app.DialogFragment) f).getDialog().isShowing()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** A view of a showing dialog, by id name or text (the last dialog opened first). */
    public static View inDialog(AppDriver app, android.app.Dialog dialog, String idOrText) {
        View root = dialog.getWindow().getDecorView();
        // getIdentifier returns 0 when no id has that name, for example for a Chinese label, and
        // the lookup then goes straight to the text search.
        int id = app.current().getResources().getIdentifier(idOrText, "id", app.current().getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        return view != null ? view : byText(root, idOrText);
    }

    static void texts(View view, java.util.List<String> out) {
        // Collects the text of every TextView into out, depth-first, with parents before their
        // children.
        if (view instanceof android.widget.TextView) out.add(((android.widget.TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) texts(((android.view.ViewGroup) view).getChildAt(i), out);
    }

    /** The list row holding view. */
    public static View rowOf(View view) {
        // The view must sit inside a RecyclerView; otherwise the climb leaves the view tree and
        // throws.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View byText(View view, String text) {
        // contentEquals compares characters against the CharSequence, so styled text still
        // matches. The first match in depth-first order wins.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = byText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a view of a showing dialog (or the first clickable one holding it). */
    public static void tapIn(AppDriver app, android.app.Dialog dialog, String idOrText) {
        View view = inDialog(app, dialog, idOrText);
        if (view == null) {
            throw new IllegalArgumentException("no '" + idOrText + "' in " + dialog);
        }
        // A label is often not clickable itself. Climbing to the first clickable ancestor makes a
        // tap on the visible text reach its row's listener. The climb stops at the window's root
        // if no ancestor is clickable.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        app.settle();
    }
}
