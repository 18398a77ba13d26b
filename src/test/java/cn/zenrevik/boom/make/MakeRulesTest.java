/*
 * Checks three rules of the make steps by calling the utilities and widgets directly: the accepted
 * song length, the time window the clip presenter names for a position, the six-entry search
 * history, and the square crop of a loaded picture. The duration and history tests call static
 * utilities only. The clip test starts the app and sets the timeline length before building the
 * presenter. The crop test lays out a CropView by hand so its image view has a size before the
 * picture is loaded.
 */
package cn.zenrevik.boom.make;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.ui.make.presenter.impl.AudioClipPresenterImpl;
import cn.zenrevik.boom.ui.make.utils.DurationUtils;
import cn.zenrevik.boom.ui.make.utils.SearchHistoryUtils;
import cn.zenrevik.boom.ui.make.view2.RecordView;
import cn.zenrevik.boom.ui.widget.TimelineDimens;
import cn.zenrevik.boom.ui.widget.crop.CropImageView;
import cn.zenrevik.boom.ui.widget.crop.CropView;
import cn.zenrevik.boom.ui.widget.crop.TransformImageView;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.player.bean.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules the make steps rest on: song length limits, the clip range, the search history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeRulesTest {

    /** The lyric page as the clip presenter sees it. */
    public static class RecordHost extends BaseFragment implements RecordView {

        /**
         * All callbacks are no-ops, because the clip test reads only the presenter's return values
         * and needs this page only as the RecordView the presenter is built with.
         */
        @Override public void showTitle(String title) { }
        @Override public void showProgress(int current) { }
        @Override public void updateWaveform(float a, int b, double[] s, int start, int count) { }
        @Override public void showError(int seconds) { }
        @Override public void showToast(String msg) { }
        @Override public void showRecordResult(String path, int start, int end, long mid) { }
        @Override public boolean onBackPressed() { return false; }
    }

    @Test
    public void songsOutsideFifteenSecondsToThirtyMinutesCannotBeClipped() {
        // Each length is in milliseconds. Zero gets the information error, and 14999 is one below
        // the 15000 lower bound. 30 * 60 * 1000 = 1800000 is itself rejected, so the accepted
        // range is 15000 inclusive to 1800000 exclusive.
        assertEquals("获取音频信息有误，请重新进入此页", DurationUtils.getDurationError(0));
        assertEquals("所选歌曲时长不能低于15秒", DurationUtils.getDurationError(14999));
        assertNull(DurationUtils.getDurationError(15000));
        assertNull(DurationUtils.getDurationError(30 * 60 * 1000 - 1));
        assertEquals("所选歌曲时长不能多于30分钟", DurationUtils.getDurationError(30 * 60 * 1000));
    }

    @Test
    public void clipRangeEndsAtTheSongEnd() throws Exception {
        // The app is started before the presenter is built, and the timeline length is set before
        // addMusic, so the window length below is fixed when the song is added.
        new AppDriver().start();
        TimelineDimens.setCurrentDuration(TimelineDimens.maxDuration);
        RecordHost host = new RecordHost();
        AudioClipPresenterImpl presenter = new AudioClipPresenterImpl(host);
        Music song = new Music();
        song.setDuration(40000);
        presenter.addMusic(song, "");

        // With the timeline at its maximum, the names show a 15-second window: a start of 10000 ms
        // gives 00:10 to 00:25.
        assertEquals("00:10  -  00:25", presenter.getNameAt(10000));
        assertEquals("00:30  -  00:40", presenter.getNameAt(30000));   // capped at the song's end
        // A position past the 40000 ms song gives an empty name rather than a window.
        assertEquals("", presenter.getNameAt(41000));
        // An out-of-range index -1 comes back unchanged as -1.
        assertEquals(-1, presenter.getDuration(-1));
    }

    @Test
    public void searchHistoryKeepsSixNewestFirstWithoutRepeats() {
        SearchHistoryUtils.clearMakeSearchHistory();
        // Seven keys are added one by one, so the oldest, "a", drops out of the six kept.
        for (String k : Arrays.asList("a", "b", "c", "d", "e", "f", "g")) SearchHistoryUtils.addMakeSearchHistory(k);
        assertEquals(Arrays.asList("g", "f", "e", "d", "c", "b"), SearchHistoryUtils.getMakeSearchHistory());
        SearchHistoryUtils.addMakeSearchHistory("d");
        // Adding "d" again moves it to the front without duplicating it. The list stays at six
        // entries, so "b" is still kept.
        assertEquals(Arrays.asList("d", "g", "f", "e", "c", "b"), SearchHistoryUtils.getMakeSearchHistory());
        SearchHistoryUtils.clearMakeSearchHistory();
        assertTrue(SearchHistoryUtils.getMakeSearchHistory().isEmpty());
    }

    @Test
    public void pictureIsCutToTheFramedSquareOfAtMost720Pixels() throws Exception {
        // A blank 1600x1200 PNG in a temporary file, so the load goes through a real file Uri.
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CropView view = new CropView(RuntimeEnvironment.getApplication());
        // The view is measured and laid out at exactly 1000x800, so the crop frame can be placed
        // before the image loads.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 800);
        CropImageView image = view.getCropImageView();
        image.setMaxResultImageSizeX(720);
        image.setMaxResultImageSizeY(720);
        // With an aspect ratio of 1, the frame is a square limited by the 800-pixel height, which
        // the width check below asserts.
        image.setTargetAspectRatio(1);
        // The array holds load successes in slot 0 and failures in slot 1, so the anonymous
        // listener can count into a final local.
        final int[] loaded = new int[2];
        image.setTransformImageListener(new TransformImageView.TransformImageListener() {
            @Override public void onImageLoaded() { loaded[0]++; }
            @Override public void onLoadFailure(Exception e) { loaded[1]++; }
        });
        image.setImageUri(Uri.fromFile(file));
        // The check runs straight after setImageUri, so the listener must already have been called
        // by the time the call returns.
        assertEquals(1, loaded[0]);
        assertEquals(800f, image.getCropRect().width(), 0.5f);
        // The 800-pixel frame is cut and scaled down to the 720x720 limit set above.
        Bitmap cut = image.getCroppedBitmap();
        assertEquals(720, cut.getWidth());
        assertEquals(720, cut.getHeight());

        // A file that does not exist must reach onLoadFailure, while the success count stays at
        // one.
        image.setImageUri(Uri.fromFile(new File(file.getPath() + ".missing")));
        assertEquals(1, loaded[1]);
    }
}
