/*
 * A static registry with one slot each for a full-screen, a tiny and a list player. It decides
 * which player is active and stops the others when one starts. setCurrentPlayer files a player
 * into a slot by its screenType. completeOthers records the position of, stops and clears every
 * registered player except the given one. getActivePlayer prefers the full-screen player, then a
 * visible tiny player, then the list player. All state is held in static fields shared by every
 * caller.
 */
package cn.zenrevik.video;

import cn.zenrevik.player.modulemgr.ModuleManager;
import android.util.Log;
import android.view.View;

public class VideoPlayerManager {

    public static KwBaseVideoPlayer fullScreenPlayer;//大屏播放器 全屏状态
    public static KwBaseVideoPlayer tinyScreenPlayer;//小屏播放器 小屏状态
    public static KwBaseVideoPlayer listScreenPlayer;//列表播放器
    private static boolean enabled;
    private static Lock lock = new Lock();

    /**
     * 返回当前站在用户角度可见的播放器
     */
    public static KwBaseVideoPlayer getActivePlayer() {
        if (fullScreenPlayer != null) {
            return fullScreenPlayer;
        }
        // A tiny player counts only while VISIBLE. Otherwise the list player is returned, which
        // may be null.
        if (tinyScreenPlayer != null && tinyScreenPlayer.getVisibility() == View.VISIBLE) {
            return tinyScreenPlayer;
        }
        return listScreenPlayer;
    }

    public static void setListScreenPlayer(KwBaseVideoPlayer player) {
        // Replacing the list player with a different one first records the old player's position
        // and stops it. Setting the same player again only logs and reassigns it.
        if (listScreenPlayer != null && listScreenPlayer != player) {
            listScreenPlayer.recordPlayPosition();
            listScreenPlayer.stopPlayback();
            listScreenPlayer = null;
        }
        Log.d("KwPlayerViewManager", "-setListScreenPlayer-" + listScreenPlayer + "," + player);
        listScreenPlayer = player;
    }

    public static void setFullScreenPlayer(KwBaseVideoPlayer player) {
        // A non-null full-screen player hides a visible tiny one. Setting null does not show the
        // tiny player again.
        if (player != null && tinyScreenPlayer != null && tinyScreenPlayer.getVisibility() == View.VISIBLE) {
            tinyScreenPlayer.setVisibility(View.INVISIBLE);
        }
        Log.d("KwPlayerViewManager", "-setFullScreenPlayer-" + fullScreenPlayer + "," + player);
        fullScreenPlayer = player;
    }

    public static void setTinyScreenPlayer(KwBaseVideoPlayer player) {
        // Setting the same player again returns early, so event 19 is sent only when a change
        // brings in a tiny-type player.
        if (tinyScreenPlayer == player) {
            return;
        }
        Log.d("KwPlayerViewManager", "-setTinyScreenPlayer-" + tinyScreenPlayer + "," + player);
        tinyScreenPlayer = player;
        if (tinyScreenPlayer != null && tinyScreenPlayer.getScreenType() == 3) {
            tinyScreenPlayer.notifyEventListener(19);
        }
    }

    /**
     * 将所有type除了本身的 给执行播放结束
     */
    public static void completeOthers(KwBaseVideoPlayer player) {
        if (fullScreenPlayer != null && fullScreenPlayer != player) {
            Log.d("KwPlayerViewManager", "-completeOther-->FULL_SCREEN_PLAYER");
            fullScreenPlayer.recordPlayPosition();
            fullScreenPlayer.stopPlayback();
            fullScreenPlayer = null;
        }
        if (tinyScreenPlayer != null && tinyScreenPlayer != player) {
            Log.d("KwPlayerViewManager", "-completeOther-->TINY_SCREEN_PLAYER");
            tinyScreenPlayer.recordPlayPosition();
            tinyScreenPlayer.stopPlayback();
            // Of the three slots, only the tiny player also gets event 16 after it stops.
            tinyScreenPlayer.notifyEventListener(16);
            tinyScreenPlayer = null;
        }
        if (listScreenPlayer != null && listScreenPlayer != player) {
            Log.d("KwPlayerViewManager", "-completeOther-->LIST_SCREEN_PLAYER");
            listScreenPlayer.recordPlayPosition();
            listScreenPlayer.stopPlayback();
            listScreenPlayer = null;
        }
    }

    public static void setCurrentPlayer(KwVideoPlayer player) {
        if (player != null) {
            // 3: tiny screen, 2: full screen
            if (player.screenType == 3) {
                setTinyScreenPlayer(player);
            } else if (player.screenType == 2) {
                setFullScreenPlayer(player);
            } else {
                // Any screenType other than 3 or 2, including KwVideoPlayer's default of 1, goes
                // to the list slot.
                setListScreenPlayer(player);
            }
        }
    }

    /** The app's song player changed state: a song that plays pauses the video that is seen. */
    public static void onPlayStateChanged() {
        KwBaseVideoPlayer player = getActivePlayer();
        // Only a KwVideoPlayer is paused, and with force false, so the pause is not marked as the
        // user's.
        if (player instanceof KwVideoPlayer && ModuleManager.getPlayControl().isPlaying()) {
            ((KwVideoPlayer) player).pauseVideo(false);
        }
    }

    public static void setEnabled(boolean enabledV) {
        enabled = enabledV;
    }


    public static class Lock {
    }
}
