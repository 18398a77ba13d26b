package cn.zenrevik.player.playcontrol;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.service.PlayDelegate;

public interface PlayEventListener {

	public void onSeek(long millisecond);

	public void onPlaying();

	public void onError(PlayDelegate.ErrorCode errorCode);

	public void onProgressUpdate(int percent, int position, int bufferProgress);

	public void onFilePathResolved(String path);

	public void onPlayStart(Music music, int playSource, int playListId,
                            boolean playAfterPreload, String setId, int duration);

	/**
	 * The flag tells a stop apart from an ordinary pause.
	 */
	public void onPauseChanged(boolean stop);

	public void onPaused();

	public void onStop();

	public interface PlayContentCallback {
		public void setPlayContent(PlayDelegate.PlayContent content);
	}

	public void onMusicChanged();

}
