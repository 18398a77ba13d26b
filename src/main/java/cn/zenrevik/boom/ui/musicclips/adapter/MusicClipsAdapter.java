/*
 * Adapter for the list of music clips. It sends each phrase to an image, video or title item
 * provider and drives playback on the row the user lands on. The host sets the current position,
 * then calls the holder methods to start, pause, release and report playback. It also feeds
 * playback time into updateLyricHighlight, which shows the current lyric line, and sometimes the
 * next one, on the row's two-line lyric view. Lyrics come from the shared lyrics module, which
 * updateHolderPlaying asks to search for the row's song.
 */
package cn.zenrevik.boom.ui.musicclips.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.stat.BehaviorLogger;
import cn.zenrevik.boom.ui.musicclips.view.MusicClipsAnimView;
import cn.zenrevik.boom.ui.widget.SimpleLyricView;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.PhraseBean;
import cn.zenrevik.player.lyrics.Lyrics;
import cn.zenrevik.player.lyrics.LyricsDefine;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.video.VideoPlayerManager;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;

import java.util.List;

public class MusicClipsAdapter extends MultipleItemRvAdapter<PhraseBean, BaseViewHolder> {

    /**
     * Passed to both playback providers and sent with every play report.
     */
    private final String audioKey;
    /**
     * The row that is now active; used by startCurrentAnim and stopCurrentAnim.
     */
    private int mCurrentPosition;
    /**
     * Reused as the output of every locate call, so each highlight tick overwrites the last
     * result.
     */
    private LyricsDefine.LyricsPosition lyricsResult = new LyricsDefine.LyricsPosition();

    public MusicClipsAdapter(@Nullable List<PhraseBean> data, String audioKey) {
        super(data);
        // Assigned before finishInitialize so that registerItemProvider, which reads it, finds it
        // set.
        this.audioKey = audioKey;
        finishInitialize();
    }

    @Override
    public void registerItemProvider() {
        ImagePlayProvider previewProvider = new ImagePlayProvider();
        previewProvider.setAudioKey(audioKey);
        mProviderDelegate.registerProvider(previewProvider);
        VideoPlayProvider commentProvider = new VideoPlayProvider();
        commentProvider.setVideoKey(audioKey);
        mProviderDelegate.registerProvider(commentProvider);
        mProviderDelegate.registerProvider(new TitleProvider());
    }

    public ImagePlayProvider getPreviewProvider() {
        // Providers are looked up by view type: 1 is the image provider and 2 is the video
        // provider, matching the numbers used in the methods below.
        return (ImagePlayProvider) mProviderDelegate.getItemProviders().get(1);
    }

    public VideoPlayProvider getCommentProvider() {
        return (VideoPlayProvider) mProviderDelegate.getItemProviders().get(2);
    }

    @Override
    protected int getViewType(PhraseBean phraseBean) {
        return resolveViewType(phraseBean);
    }

    /**
     * Returns 2 for every phrase here, so all rows use the video provider unless a subclass
     * overrides this.
     */
    protected int resolveViewType(PhraseBean phraseBean) {
        // 1. 图片音乐片段；2.视频音乐片段
        return 2;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        onDetached(holder);
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
        ((VideoPlayProvider) mProviderDelegate.getItemProviders().get(2)).setPosition(position);
        ((ImagePlayProvider) mProviderDelegate.getItemProviders().get(1)).setPosition(position);
    }

    public void setAnimCallback(AnimCallback animCallback) {
        ((VideoPlayProvider) mProviderDelegate.getItemProviders().get(2)).setClipsListener(animCallback);
        ((ImagePlayProvider) mProviderDelegate.getItemProviders().get(1)).setClipsListener(animCallback);
    }

    /**
     * 释放viewHolder中的资源
     *
     * @param holder
     */
    public void releaseHolder(RecyclerView.ViewHolder holder) {
        // Phrases with a status above 0 have no player to pause, so they are skipped.
        if (holder == null) return;

        PhraseBean phrase = getItem(holder.getAdapterPosition());
        if (phrase == null || phrase.getStatus() > 0) return;

        int viewType = getItemViewType(holder.getAdapterPosition());
        if (viewType == 2) {
            // Video rows are paused, while image rows are stopped.
            getCommentProvider().pausePlayback(holder);
        } else if (viewType == 1) {
            getPreviewProvider().stopPlayback(holder);
        }
    }

    /**
     * 更新viewHolder的状态
     *
     * @param holder
     * @param play
     */
    public void updateHolderPlaying(RecyclerView.ViewHolder holder, boolean play) {
        if (holder == null) {
            return;
        }
        PhraseBean phrase = getItem(holder.getAdapterPosition());
        if (phrase == null || phrase.getStatus() > 0) return;

        int viewType = getItemViewType(holder.getAdapterPosition());
        if (viewType == 2) {
            getCommentProvider().updatePlayState(holder, phrase, play);
        } else if (viewType == 1) {
            getPreviewProvider().updatePlayState(holder, phrase, play);
        }
        playMusicAt(holder.getAdapterPosition());
    }

    private void playMusicAt(int position) {
        // Only phrases with lyrics shown start a search. Their mid must be a decimal number,
        // because Long.parseLong throws otherwise.
        PhraseBean phraseBean = mData.get(position);
        if (phraseBean == null || !phraseBean.isShowLyric()) return;
        Music music = new Music();
        music.setMid(Long.parseLong(phraseBean.getMid()));
        ModuleManager.getLyrics().searchLyrics(music);
    }

    public void updateLyricHighlight(RecyclerView.ViewHolder holder, long duration) {
        if (holder == null) return;

        PhraseBean phraseBean = getItem(holder.getAdapterPosition());
        if (phraseBean == null || !phraseBean.isShowLyric()) return;

        // Called with the playback time on each progress update; rows without lyrics are ignored.
        highlightLyric(duration, holder);
    }

    /**
     * 释放条目并上报播放时长
     *
     * @param holder
     */
    public void bindPlayingItem(BaseViewHolder holder, int playDuration) {
        if (holder == null) {
            return;
        }

        // Unlike releaseHolder, this pauses or stops playback whatever the phrase's status, and
        // then reports the full and played durations.
        int viewType = getItemViewType(holder.getAdapterPosition());
        if (viewType == 2) {
            getCommentProvider().pausePlayback(holder);
        } else if (viewType == 1) {
            getPreviewProvider().stopPlayback(holder);
        }

        PhraseBean phraseBean = getItem(holder.getAdapterPosition());
        if (phraseBean == null) {
            return;
        }
        BehaviorLogger.sendPhrasePlay(phraseBean, phraseBean.getDuration(), playDuration, audioKey);
    }

    public void onPlayStateChanged(boolean state, boolean aBoolean) {
        // Both flags are ignored; the video player manager is only told that the state changed.
        VideoPlayerManager.onPlayStateChanged();
    }

    public void startHolderAnim(RecyclerView.ViewHolder holder) {
        if (holder == null) {
            return;
        }

        // Rows whose layout has no animation view are left alone.
        MusicClipsAnimView animView = holder.itemView.findViewById(R.id.music_clips_anim_view);
        if (animView != null) {
            animView.beginAnimation();
        }
    }

    public void stopHolderAnim(RecyclerView.ViewHolder holder) {
        if (holder == null) {
            return;
        }

        MusicClipsAnimView animView = holder.itemView.findViewById(R.id.music_clips_anim_view);
        if (animView != null) {
            animView.stopAnimation();
        }
    }

    public void onDetached(@NonNull BaseViewHolder holder) {
        // The base detach runs first; after that, active rows release the video player or mark the
        // image row inactive, passing false.
        super.onViewDetachedFromWindow(holder);
        PhraseBean phrase = getItem(holder.getAdapterPosition());
        if (phrase == null || phrase.getStatus() > 0) return;
        int viewType = getItemViewType(holder.getAdapterPosition());
        if (viewType == 2) {
            getCommentProvider().releasePlayer(holder, false);
        } else if (viewType == 1) {
            getPreviewProvider().onItemInactive(holder, false);
        }
    }

    /**
     * Acts on the row at mCurrentPosition, so setCurrentPosition must be called first. It passes
     * true where stopCurrentAnim passes false.
     */
    public void startCurrentAnim() {
        int viewType = getItemViewType(mCurrentPosition);
        if (viewType == 2) {
            getCommentProvider().releasePlayer(getRecyclerView().findViewHolderForAdapterPosition(mCurrentPosition), true);
        } else if (viewType == 1) {
            getPreviewProvider().onItemInactive(getRecyclerView().findViewHolderForAdapterPosition(mCurrentPosition), true);
        }
    }

    public void stopCurrentAnim() {
        int viewType = getItemViewType(mCurrentPosition);
        if (viewType == 2) {
            getCommentProvider().releasePlayer(getRecyclerView().findViewHolderForAdapterPosition(mCurrentPosition), false);
        } else if (viewType == 1) {
            getPreviewProvider().onItemInactive(getRecyclerView().findViewHolderForAdapterPosition(mCurrentPosition), false);
        }
    }

    /**
     * 歌词高亮显示
     *
     * @param duration
     */
    public void highlightLyric(long duration, RecyclerView.ViewHolder holder) {
        LyricsDefine.LyricsSearchStatus lyricsSearchStatus = ModuleManager.getLyrics().getSearchStatus();
        // Highlighting runs only once the lyric search has reached a state other than searching,
        // failed, cancelled or none.
        if (lyricsSearchStatus == LyricsDefine.LyricsSearchStatus.SEARCHING) {
            return;
        } else if (lyricsSearchStatus == LyricsDefine.LyricsSearchStatus.FAIL) {
            return;
        } else if (lyricsSearchStatus == LyricsDefine.LyricsSearchStatus.CANCEL) {
            return;
        } else if (lyricsSearchStatus == LyricsDefine.LyricsSearchStatus.NONE) {
            return;
        } else {
            Lyrics lyricsObject = ModuleManager.getLyrics().getLyrics();
            if (lyricsObject == null) {
                return;
            }
            /****根据定位开始播放查找歌词*****/
            lyricsObject.locate(duration +
                    getItem(holder.getAdapterPosition()).getLyricStart(), lyricsResult);
            int mHighLightLineIndex = lyricsResult.lineIndex;
            List<String> lineList = lyricsObject.getLines();
            List<Integer> timeList = lyricsObject.getTimes();
            // Lines and times must be non-empty and the same length, so each line index has a
            // timestamp.
            if (lineList == null || lineList.size() <= 0 || timeList == null || timeList.size() <= 0 || lineList.size() != timeList.size()) {
                return;
            }
            for (int i = 0; i < timeList.size(); i++) {
                if (i == mHighLightLineIndex) {
                    String upString = lineList.get(i);
                    if (TextUtils.isEmpty(upString)) {
                        return;
                    }
                    if (i < timeList.size() - 2) {
                        if (timeList.get(i + 1).intValue() == timeList.get(i + 2).intValue()) {
                            String downString = lineList.get(i + 1);
                            setTopLyric(upString, holder);
                            setDownLyric(downString, holder);
                        } else {
                            setTopLyric(upString, holder);
                            setDownLyric("", holder);
                        }

                    } else {
                        if (i <= lineList.size() - 1) {
                            setTopLyric(upString, holder);
                            setDownLyric("", holder);
                        }
                    }
                }
            }
        }
    }

    /**
     * 第一行歌词
     *
     * @param upString
     */
    public void setTopLyric(String upString, RecyclerView.ViewHolder holder) {
        // The row layout must contain as_preview_lyric, because the view is used without a null
        // check.
        SimpleLyricView simpleLyricView = holder.itemView.findViewById(R.id.as_preview_lyric);
        simpleLyricView.setTopText(upString);
    }

    /**
     * 第二行歌词
     *
     * @param downString
     */
    public void setDownLyric(String downString, RecyclerView.ViewHolder holder) {
        SimpleLyricView simpleLyricView = holder.itemView.findViewById(R.id.as_preview_lyric);
        simpleLyricView.setDownText(downString);
    }

    /**
     * Passed to both playback providers; each calls it when a row is double-clicked.
     */
    public interface AnimCallback {
        void onDoubleClick();
    }

}
