/*
 * Helpers for millisecond durations: converting to timeline pixels, to seconds and to mm:ss text,
 * checking a chosen song length against TimelineDimens limits, and styling a short time label.
 */
package cn.zenrevik.boom.ui.make.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;

import cn.zenrevik.boom.ui.widget.TimelineDimens;

import java.util.Locale;

public class DurationUtils {
    public static float durationToPixels(int duration) {
        // Zero or negative durations map to no width rather than a negative offset.
        if (duration <= 0) {
            return 0f;
        } else {
            return duration * TimelineDimens.pixelsPerMs;
        }
    }

    /**
     * 格式化为 min:seconds
     *
     * @return min:seconds
     */
    public static String formatDuration(int duration) {
        // Example: 125000 ms gives second 5 and minute 2, so "02:05"; minutes are not wrapped at
        // 60, so an hour gives "60:00".
        int second = (duration / 1000) % 60;
        int minute = duration / 60000;
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }

    /**
     * 检查时间
     */
    public static boolean checkDuration(int duration) {
        // Same three checks as getDurationError, but shows the message as a toast and returns
        // false; keep the two in step when limits change.
        if (duration <= 0) {
            ToastUtils.showShort("获取音频信息有误，请重新进入此页");
            return false;
        }
        if (duration < TimelineDimens.maxDuration) {
            ToastUtils.showShort("所选歌曲时长不能低于15秒");
            return false;
        }
        if (duration >= TimelineDimens.defaultDuration * 1000) {
            ToastUtils.showShort("所选歌曲时长不能多于30分钟");
            return false;
        }
        return true;
    }

    /**
     * 检查时间
     */
    public static String getDurationError(int duration) {
        if (duration <= 0) {
            return "获取音频信息有误，请重新进入此页";
        }
        if (duration < TimelineDimens.maxDuration) {
            return "所选歌曲时长不能低于15秒";
        }
        if (duration >= TimelineDimens.defaultDuration * 1000) {
            return "所选歌曲时长不能多于30分钟";
        }
        return null;
    }

    public static float toSeconds(int duration) {
        // Integer seconds plus the leftover milliseconds, e.g. 1500 gives 1 + 500 * 0.001 = 1.5.
        return duration / 1000 + (duration % 1000) * 0.001f;
    }

    public static Spannable buildTimeSpannable(String time) {
        if (TextUtils.isEmpty(time)) {
            time = "15秒";
        }
        Spannable spannable = new SpannableString(time);
        // Every character but the last gets 14dp bold and the last gets 10dp; with the default
        // "15秒" the number is large and bold and the trailing unit small.
        spannable.setSpan(new AbsoluteSizeSpan(SizeUtils.dp2px(14)), 0, time.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, time.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(SizeUtils.dp2px(10)), time.length() - 1, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
