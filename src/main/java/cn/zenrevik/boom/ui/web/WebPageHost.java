/*
 * Declares what a web-page host exposes: its Activity, its KwWebView, a method taking a JSON
 * string with a Music list, and release.
 */
package cn.zenrevik.boom.ui.web;

import android.app.Activity;

import cn.zenrevik.boom.ui.widget.KwWebView;
import cn.zenrevik.player.bean.Music;

import java.util.ArrayList;

public interface WebPageHost {
    Activity getActivity();

    KwWebView getWebView();

    void showMusicList(String json, ArrayList<Music> list);

    void release();
}
