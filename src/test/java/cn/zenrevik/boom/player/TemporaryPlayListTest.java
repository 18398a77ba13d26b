/*
 * Checks that the app's temporary play list is written to the temporary_play_list table of
 * KwContentProvider and loaded back from it. The test starts the app through AppDriver and appends
 * two songs through RecentPlayListHolder. It waits until both rows appear, then deletes one row
 * directly through the ContentResolver. It calls init() and expects only the other song. Finally
 * it removes that last song and expects both the table and the reloaded list to be empty.
 */
package cn.zenrevik.boom.player;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.database.provider.KwContentProvider;
import cn.zenrevik.player.modulemgr.temporary.RecentPlayListHolder;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayListManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The temporary play list, saved by the app, read and changed through KwContentProvider, loaded back. */
@RunWith(RobolectricTestRunner.class)
public class TemporaryPlayListTest {

    static final Uri LIST = Uri.withAppendedPath(KwContentProvider.CONTENT_URI, "temporary_play_list");

    static List<String> rows(ContentResolver resolver) {
        List<String> out = new ArrayList<>();
        // Sorted by _id. Indexes 1 and 2 are RID and NAME in this projection, so each entry reads
        // like "5004 Night Drive".
        try (Cursor c = resolver.query(LIST, new String[] {"_id", "RID", "NAME"}, null, null, "_id")) {
            while (c.moveToNext()) {
                out.add(c.getLong(1) + " " + c.getString(2));
            }
        }
        return out;
    }

    static List<Long> mids() {
        List<Long> out = new ArrayList<>();
        for (Music m : TemporaryPlayListManager.getInstance().getPlayList()) {
            out.add(m.getMid());
        }
        return out;
    }

    @Test
    public void theTemporaryPlayListRoundTripsThroughTheProvider() throws Exception {
        new AppDriver().start();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        RecentPlayListHolder.getInstance().appendList(Arrays.asList(PlaybackTest.song("5001"), PlaybackTest.song("5004")));
        // The test waits instead of reading at once: it does not rely on the rows being written by
        // the time appendList returns.
        PlaybackTest.await(() -> rows(resolver).size() == 2);
        assertEquals(Arrays.asList("5001 夏日来信", "5004 Night Drive"), rows(resolver));

        // The row is deleted directly through the provider, not through the holder. Only the 5001
        // row matches, so exactly 1 row is removed.
        assertEquals(1, resolver.delete(LIST, "RID = ?", new String[] {"5001"}));
        // The next start loads what the provider left.
        RecentPlayListHolder.getInstance().init();
        PlaybackTest.await(() -> mids().equals(Arrays.asList(5004L)));

        // Removing the last song, as the queue dialog does, empties the saved list too.
        RecentPlayListHolder.getInstance().removeAndNotify(0, TemporaryPlayListManager.getInstance().getPlayList().toList());
        PlaybackTest.await(() -> rows(resolver).isEmpty());
        // Reloading shows that the empty table, and not only the in-memory list, is what the next
        // start sees.
        RecentPlayListHolder.getInstance().init();
        PlaybackTest.await(() -> mids().isEmpty());
    }
}
