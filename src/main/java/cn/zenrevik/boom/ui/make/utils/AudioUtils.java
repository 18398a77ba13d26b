/*
 * Converts audio durations in milliseconds into a view width, "mm:ss" text, fractional seconds and
 * a validity check, and builds a styled duration label. Width and validity read their limits from
 * AudioViewConfig. isValidDuration shows a toast for each failure. getDurationError returns the
 * same message text instead, or null when the duration is accepted.
 */
package cn.zenrevik.boom.ui.make.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;

import cn.zenrevik.boom.ui.widget.AudioViewConfig;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.util.Locale;

/**
 * 音频工具类，包括时间毫秒数，转时长显示亦或是刻度值
 */
public class AudioUtils {


    /**
     * 毫秒数转换为长度，用于AudioView的显示
     *
     * @param duration 毫秒数
     * @return 对应的长度，时长不大于0时返回0
     */
    public static float durationToWidth(int duration) {
        // Zero or negative durations give zero width, never a negative one.
        if (duration <= 0) {
            return 0;
        }
        return AudioViewConfig.widthPerMs * duration;
    }


    /**
     * 格式化音频时长为 {@code %02d:%02d}
     *
     * @param duration 时长毫秒数
     * @return 格式化后的时长显示
     */
    public static String formatDuration(int duration) {
        // Seconds wrap at 60 but minutes never roll into hours: 3,725,000 ms gives 62 minutes and
        // 5 seconds, shown as "62:05".
        int s = duration / 1000 % 60;
        int m = duration / 60000;
        return String.format(Locale.getDefault(), "%02d:%02d", m, s);
    }


    /**
     * 判断所选的音频是否合法（未超过最长、最短设定值）
     *
     * @param duration 时长毫秒数
     * @return 合法返回true
     */
    public static boolean isValidDuration(int duration) {
        // Checks run in order: non-positive, then below the minimum, then at or above the maximum.
        // The maximum is in seconds, so it is scaled by 1000, and a duration exactly equal to it
        // is rejected.
        if (duration <= 0) {
            ToastUtils.showShort("获取音频信息有误，请重新进入此页");
            return false;
        } else if (duration < AudioViewConfig.minDurationMs) {
            ToastUtils.showShort("所选歌曲时长不能低于15秒");
            return false;
        } else if (duration >= AudioViewConfig.maxDurationSeconds * 1000) {
            ToastUtils.showShort("所选歌曲时长不能多于30分钟");
            return false;
        }
        return true;
    }


    /**
     * 获取音频时长合法错误信息
     *
     * @param duration 时长毫秒数
     * @return 错误信息
     */
    public static String getDurationError(int duration) {
        // Mirrors isValidDuration branch for branch, with the same messages, so the two must
        // change together.
        if (duration <= 0) {
            return "获取音频信息有误，请重新进入此页";
        } else if (duration < AudioViewConfig.minDurationMs) {
            return "所选歌曲时长不能低于15秒";
        } else if (duration >= AudioViewConfig.maxDurationSeconds * 1000) {
            return "所选歌曲时长不能多于30分钟";
        }
        return null;
    }


    /**
     * 毫秒转秒值float
     */
    public static float msToSeconds(int ms) {
        // Integer division keeps the whole seconds and the remainder adds thousandths: 2,500 ms
        // gives 2 + 500 × 0.001 = 2.5.
        return ms / 1000 + (ms % 1000) * 0.001f;
    }


    /**
     * 创建时长选中字体样式
     */
    public static Spannable buildDurationSpannable(String current) {
        // A null or empty label falls back to a default, so the spans below always have text to
        // cover.
        if (TextUtils.isEmpty(current)) {
            current = "15秒";
        }
        Spannable span = new SpannableString(current);
        // Every character but the last gets the larger bold style, and the last one (the unit in
        // the default label) gets the smaller size.
        span.setSpan(new AbsoluteSizeSpan(SizeUtils.dp2px(14)),
                0, current.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new StyleSpan(Typeface.BOLD),
                0, current.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(SizeUtils.dp2px(10)),
                current.length() - 1, current.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

}
