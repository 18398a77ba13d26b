/*
 * Holds a track timeline's pixel sizes and time-to-pixel scale in static fields shared across the
 * app. initDimens must run before these are read, since it converts the dp sizes and derives both
 * scale factors and the offsets from screen width; until then they stay zero. updateStartOffset
 * recentres a span of another duration using pixelsPerMs from initDimens.
 */
package cn.zenrevik.boom.ui.widget;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;

/**
 * 描述: 音乐轨道Dimens
 */
public class TimelineDimens {
    public static int paddingEdge; // 左右内边距
    public static int gapSmall;
    public static int gapMedium;
    public static int rightPadding;
    public static int cellHeight;
    public static int trackHeight;
    public static int lineStroke;

    public static int tickInterval = 90;

    /**
     * Durations are in milliseconds.
     */
    public static int maxDuration = 15000;  //最大15s
    public static int minDuration = 10000;
    public static int totalDuration = 20000;  //轨道20s
    public static int defaultDuration = 1800;
    private static int currentDuration = maxDuration;

    public static void setCurrentDuration(int currentDuration) {
        TimelineDimens.currentDuration = currentDuration;
    }

    public static int getCurrentDuration() {
        return currentDuration;
    }

    public static float msPerPixel;  //每个px代表的时间
    public static float pixelsPerMs;  //每ms占的px

    public static int startOffset; // 开始偏移量，变量
    public static int initialOffset;  //初始偏移量，因为轨道大小是20s，需要算出来。

    public static void initDimens() {
        paddingEdge = SizeUtils.dp2px(49);
        gapSmall = SizeUtils.dp2px(4);
        gapMedium = SizeUtils.dp2px(4);
        rightPadding = SizeUtils.dp2px(8);
        cellHeight = SizeUtils.dp2px(65);
        trackHeight = SizeUtils.dp2px(45);
        lineStroke = SizeUtils.dp2px(2);
        //屏幕宽度-左右内边距-右侧微调
        int trackWidth = ScreenUtils.getScreenWidth() - paddingEdge * 2 - rightPadding;

        // With a 1080 px screen, paddingEdge 147 and rightPadding 24, trackWidth is 762, so
        // msPerPixel is about 26.25 and pixelsPerMs about 0.0381.
        msPerPixel = totalDuration * 1.0f / trackWidth;  //每个px代表的时间
        pixelsPerMs = trackWidth * 1.0f / totalDuration;   //每ms占的px

        float trackMaxDuration = pixelsPerMs * maxDuration;

        // Centres a maxDuration span: 0.0381 × 15000 ≈ 571 px, so on that screen (1080 − 571 − 24)
        // / 2 gives about 242.
        initialOffset = (int) ((ScreenUtils.getScreenWidth() - trackMaxDuration - rightPadding) / 2);
        startOffset = initialOffset;
    }

    /**
     * 计算中部偏移量
     *
     * @param duration 时长
     */
    public static void updateStartOffset(int duration) {
        float trackMaxDuration = pixelsPerMs * duration;
        startOffset = (int) ((ScreenUtils.getScreenWidth() - trackMaxDuration - rightPadding) / 2);
    }
}
