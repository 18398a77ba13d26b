/*
 * Shows the song's "more" dialog over the running app twice, once for a liked song and once for an
 * unliked one, and gathers the visible texts of each dialog window in view-tree order. The test
 * then checks that the favourite option, in its liked or unliked wording, sits exactly two places
 * after the make option, and that the other wording never appears.
 */
package cn.zenrevik.boom.music;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.http.bean.music.SearchMusicBean;
import cn.zenrevik.boom.ui.moredialog.MusicMoreDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A song's "more" sheet: make, share, then favourite or un-favourite by the song's state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicMoreDialogTest {

    /**
     * Each call shows, settles, reads and dismisses its own dialog, so two calls in a row never
     * see each other's views; the settle after dismiss lets the dismissal finish before the next
     * dialog is shown.
     */
    private static List<String> optionsFor(AppDriver app, boolean liked) {
        SearchMusicBean song = new SearchMusicBean();
        song.setIs_like(liked);
        MusicMoreDialog dialog = MusicMoreDialog.newInstance(song);
        dialog.show(((FragmentActivity) app.current()).getSupportFragmentManager(), "MusicMoreDialog");
        app.settle();
        List<String> texts = new ArrayList<>();
        collect(dialog.getDialog().getWindow().getDecorView(), texts);
        dialog.dismiss();
        app.settle();
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible prunes its whole subtree, so texts inside a hidden container
        // are never collected.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void optionsFollowTheFavouriteState() throws Exception {
        AppDriver app = new AppDriver().start();
        List<String> liked = optionsFor(app, true);
        List<String> notLiked = optionsFor(app, false);
        // The difference is 3 only when the option is at the make option's index plus 2: with make
        // at 0 the option must be at 2. The list's own text is the failure message.
        assertEquals(liked.toString(), 3, liked.indexOf("取消收藏") + 1 - liked.indexOf("制作"));
        assertEquals(-1, liked.indexOf("收藏"));
        assertEquals(notLiked.toString(), 3, notLiked.indexOf("收藏") + 1 - notLiked.indexOf("制作"));
        assertEquals(-1, notLiked.indexOf("取消收藏"));
    }
}
