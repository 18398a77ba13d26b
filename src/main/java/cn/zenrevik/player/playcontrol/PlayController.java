/*
 * Contract for a play-control module: start a playlist at an index and position, toggle, pause and
 * resume, step to the next or previous song, and read the current list, song, status, position and
 * progress.
 */
package cn.zenrevik.player.playcontrol;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.modulemgr.Module;
import cn.zenrevik.service.PlayProxy;

public interface PlayController extends Module {
	public int getPosition();

	public boolean playListAt(MusicList playlist, int index, int position);

	public MusicList getPlayList();

	public Music getCurrentMusic();

	public boolean togglePlayPause();

	public void pause();

	public void resume();

	public PlayProxy.Status getStatus();

	public int getProgress();

	public boolean playNext();

	public boolean playPrevious();

	/** The song being played, same as getCurrentMusic. */
	public Music getCurMusic();
	
}
