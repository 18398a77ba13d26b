/*
 * Maps a track's rights flags to white or gray display colours and gates actions on them, toasting
 * why a track is blocked.
 */
package cn.zenrevik.boom.util;

import android.graphics.Color;

import cn.zenrevik.boom.http.bean.music.SearchMusicBean;
import cn.zenrevik.player.bean.Music;

import com.blankj.utilcode.util.ToastUtils;

public class MusicStateUtils {

    public static int getFreePlayColor(SearchMusicBean musicBean) {
        if (musicBean.isFreePlay()) {
            return Color.WHITE;
        } else {
            return Color.GRAY;
        }
    }

    public static int getCopyRightColor(Music bean) {
        // White only when both conditions checkMusicPlayable needs hold, so colour matches
        // playability.
        if (bean.isCopyRight() && !bean.isPayPlay()) {
            return Color.WHITE;
        } else {
            return Color.GRAY;
        }
    }

    public static boolean checkMusicPlayable(Music music) {
        if (!music.isCopyRight()) {
            ToastUtils.showShort("歌曲《" + music.getName() + "》即将录入，暂时无法操作！");
            return false;
        }
        if (music.isPayPlay()) {
            ToastUtils.showShort("歌曲《" + music.getName() + "》即将上线，暂时无法操作！");
            return false;
        }

       return true;
    }
}
