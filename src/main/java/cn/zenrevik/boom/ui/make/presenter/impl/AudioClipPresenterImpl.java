/*
 * Adds nothing to AudioClipPresenter: its one constructor passes the RecordView straight to super,
 * so all behaviour comes from the parent.
 */
package cn.zenrevik.boom.ui.make.presenter.impl;

import cn.zenrevik.boom.ui.make.clip.presenter.AudioClipPresenter;
import cn.zenrevik.boom.ui.make.view2.RecordView;

/**
 * The audio clip presenter the lyric screen (ClipsLyricFragment) creates: downloads the song,
 * decodes its spectrum, previews the chosen range and cuts it, all as AudioClipPresenter does.
 */
public class AudioClipPresenterImpl extends AudioClipPresenter {

    public AudioClipPresenterImpl(RecordView view) {
        super(view);
    }
}
