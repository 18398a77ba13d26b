/*
 * Helpers for the make tests that walk the view tree under the app's root from the AppDriver. They
 * find shown views by id name, tap them, move the main pager, and run the click of a clickable
 * span found by its text. Each tap is followed by app.settle(), so a caller sees the screen after
 * the posted work has run. Both tree walks skip any view that is not shown, together with all its
 * children.
 */
package cn.zenrevik.boom.make;

import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenrevik.boom.AppDriver;

/** For the make tests: views on screen by id, the main pager swiped, a link in a text tapped. */
final class Screens {

    private Screens() {
    }

    /** The shown views with this id name, in the order they are laid out. */
    static java.util.List<View> shown(AppDriver app, String id) {
        // The id name is resolved against the current activity's package, so names from another
        // package are not found.
        int res = app.current().getResources().getIdentifier(id, "id", app.current().getPackageName());
        java.util.List<View> out = new java.util.ArrayList<>();
        collect(app.root(), res, out);
        return out;
    }

    private static void collect(View view, int id, java.util.List<View> out) {
        // isShown is false when the view or any ancestor is not visible, so returning here prunes
        // the whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == id) {
            out.add(view);
        }
        // Depth-first, with the parent before its children, so matches come out in layout order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, out);
            }
        }
    }

    /** Taps the first shown view with this id name. */
    static void tapShown(AppDriver app, String id) {
        java.util.List<View> views = shown(app, id);
        // When nothing matches, the message lists the texts on screen to show what was there
        // instead.
        if (views.isEmpty()) {
            throw new IllegalArgumentException("no shown view " + id + " in " + app.texts());
        }
        views.get(0).performClick();
        app.settle();
    }

    /** Swipes the main pager (MainActivity's first view pager) to this page. */
    static void swipeMainPager(AppDriver app, int page) {
        ((ViewPager) app.find("view_pager")).setCurrentItem(page, false);
        app.settle();
    }

    /** Taps the link (clickable span) with this text in a shown text view. */
    static void tapLink(AppDriver app, String link) {
        TextView view = linkView(app.root(), link);
        if (view == null) {
            throw new IllegalArgumentException("no link " + link + " in " + app.texts());
        }
        Spanned text = (Spanned) view.getText();
        String s = text.toString();
        // Only the first occurrence of the link text is used. If no ClickableSpan covers it, the
        // [0] index throws.
        int at = s.indexOf(link);
        text.getSpans(at, at + link.length(), ClickableSpan.class)[0].onClick(view);
        app.settle();
    }

    private static TextView linkView(View view, String link) {
        if (!view.isShown()) {
            return null;
        }
        // The search is depth-first and returns the first shown TextView whose Spanned text
        // contains the link, so an earlier view with the same words wins.
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned
                && ((TextView) view).getText().toString().contains(link)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = linkView(group.getChildAt(i), link);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
