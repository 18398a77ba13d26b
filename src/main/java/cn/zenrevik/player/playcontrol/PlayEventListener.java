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

	/** The player started or stopped buffering. */
	public void onBufferingChanged(boolean buffering);

	/** Play position in ms. */
	public void onProgressUpdate(long position);

	/** A song started; same arguments as onPlayStart. */
	public void onMusicStart(Music music, int progress, int duration, boolean fd, String filePath, int fileSize);

	/** Loaded and total bytes of the song being played, and the play position in ms. */
	public void onTimeUpdate(int loadedBytes, int totalBytes, int position);

	/** The player is ready to play the song. */
	public void onPrepared();

	/** The song played to its end. */
	public void onCompletion();

	/** The song is now played from another address or file. */
	public void onSourceChanged(String url);

	/** The song is being loaded. */
	public void onLoading();

	/** The kind of content played is about to change (another engine takes over). */
	public void onContentChanging();

}
