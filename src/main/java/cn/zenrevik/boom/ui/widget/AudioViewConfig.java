/*
 * Holds shared limits for clipping audio and the pixel scale of the track views. widthPerMs is
 * computed once, when the class is first used, from the screen width at that moment.
 */
package cn.zenrevik.boom.ui.widget;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;

/**
 * Limits and scale of the audio track views: a song to clip must last at least minDurationMs and
 * less than maxDurationSeconds; the track shows TimelineDimens.totalDuration ms across the screen
 * less its edges, so widthPerMs is the pixels one millisecond takes.
 */
public class AudioViewConfig {
    public static final int minDurationMs = 15000;
    /**
     * This limit is in seconds while the minimum is in milliseconds: 30 × 60 = 1800 s, against
     * 15000 ms = 15 s.
     */
    public static final int maxDurationSeconds = 30 * 60;
    public static float widthPerMs = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(49) * 2 - SizeUtils.dp2px(8)) * 1.0f
            / TimelineDimens.totalDuration;
}
