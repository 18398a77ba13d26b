/*
 * Playback-control contract for a module: it exposes the current list, index, music, status and
 * position, and drives playback by starting a list, stepping forward, pausing and resuming.
 */
package cn.zenrevik.player.playcontrol;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.modulemgr.IModuleBase;
import cn.zenrevik.service.PlayProxy;

public interface IPlayControl extends IModuleBase {
	 public int getCurrentIndex();

	 public MusicList getPlayList();

	 public Music getCurrentMusic();

	 /**
	  * Takes a whole list plus a start index and offset, and returns a boolean result.
	  */
	 boolean playList(MusicList playlist, int index, int offset);

	  public boolean canPlayPrevious();

	  public boolean playNext();

	  public boolean canPlayNext();

	  public void pause();


	  public void play() ;


	  public  PlayProxy.Status getStatus();

	  public int getPosition();

}
