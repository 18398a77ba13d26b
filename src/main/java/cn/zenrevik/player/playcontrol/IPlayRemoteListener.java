/*
 * Callbacks that report playback events to an observer: start, progress with cached percentage,
 * position changes, track changes with next-track and error details, errors, messages, buffering,
 * stop, completion and content reset.
 */
package cn.zenrevik.player.playcontrol;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.service.PlayDelegate;

public interface IPlayRemoteListener {
	 void onStart(); 
		void onProgress(int currentPos, int totalTime, int cachedPercent); 
		void onPositionChanged(long duration); 
		void onMusicChanged(Music musicItem, int listid, int index, boolean hasNext, String errMsg, int errCode); 
		void onError(PlayDelegate.ErrorCode error); 
		void onMessage(String msg); 
		void onBufferingChanged(boolean isBuffering);
		void onStop();
		void onComplete();
		void onContentReset();
		 
		/**
		 * A separate nested callback that fires when the PlayContent changes.
		 */
		public interface OnPlayContentChangedListener {
		 
			void onPlayContentChanged(PlayDelegate.PlayContent playCount);
		}
}
