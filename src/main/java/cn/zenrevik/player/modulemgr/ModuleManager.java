/*
 * Holds one lazily created instance of each module. Each getter builds its module on first call
 * and registers it, which runs init and appends it to the list. releaseAll releases the modules in
 * registration order and reports any exception. It also checks that no release changed the list,
 * then clears the list and sets it to null. The cached fields are not reset, so getters keep
 * returning the released instances. No new module may be created after releaseAll, because
 * register would use the null list. getInstance offers the same lookups as instance methods.
 */
package cn.zenrevik.player.modulemgr;

import cn.zenrevik.player.lyrics.Lyrics;
import cn.zenrevik.player.lyrics.LyricsDefine;
import cn.zenrevik.player.lyrics.LyricsManager;
import cn.zenrevik.player.lyrics.LyricsManagerImpl;
import cn.zenrevik.player.lyrics.LyricsMgrImpl;
import cn.zenrevik.player.modulemgr.download.DownloadManager;
import cn.zenrevik.player.modulemgr.download.DownloadManagerImpl;
import cn.zenrevik.player.playcontrol.PlayControlImpl;
import cn.zenrevik.player.util.ErrorReporter;

import java.util.LinkedList;

/**
 * 管理所有的模块。
 * 
 * 提供获取指定模块的接口。
 * 
 * 
 */
public class ModuleManager {

	private static LinkedList<Module> modules = new LinkedList<Module>();
	
	private static LyricsManager lyrics = null;
	private static DownloadManager download = null;
	
	public static void releaseAll() {
		final int oldSize = modules.size();
		for (Module module : modules) {
			boolean ok = false;
			try {
				module.release();
			} catch (Throwable e) {
				ErrorReporter.report(false, e);
			}
			// A release that creates another module through a getter would grow the list and fail
			// this check.
			ok = modules.size() == oldSize;
			String errinfo = "模块release函数里只能释放自己占用的资源，"
					+ "不允许访问其它模块";
			errinfo += module.toString();
			ErrorReporter.report(ok, errinfo);
		}
		modules.clear();
		modules = null;
	}

	/**
	 * If init throws, the module is not added to the list. The getter's field already holds it, so
	 * later calls return it without retrying init.
	 */
	protected static void register(Module module) {
		module.init();
		modules.add(module);
	}
	
	static PlayControlImpl playControl = null;
	
	public static PlayControlImpl getPlayControl() {
		ErrorReporter.checkCaller();
		if (playControl == null) {
			playControl = new PlayControlImpl();
			register(playControl);
		}
		return playControl;
	}

	public static LyricsManager getLyrics() {
		ErrorReporter.checkCaller();
		if (lyrics == null) {
			lyrics = new LyricsManagerImpl();
			register(lyrics);
		}
		return lyrics;
	}
	
	public static DownloadManager getDownload() {
		ErrorReporter.checkCaller();
		if (download == null) {
			download = new DownloadManagerImpl();
			register(download);
		}
		return download;
	}

	private static LyricsMgrImpl lyricsMgr = null;

	/**
	 * The lyrics module of the lyrics runner (LyricsSendNotice reports to it), created and
	 * registered on first use.
	 */
	public static LyricsMgrImpl getLyricsMgr() {
		ErrorReporter.checkCaller();
		if (lyricsMgr == null) {
			lyricsMgr = new LyricsMgrImpl();
			register(lyricsMgr);
		}
		return lyricsMgr;
	}

	/** Same as {@link #getDownload()}. */
	public static DownloadManager getDownloadMgr() {
		return getDownload();
	}

	/** Same as {@link #getDownload()}. */
	public static DownloadManager getDownloadModule() {
		return getDownload();
	}

	/**
	 * Created once with the class and returned by getInstance for every caller.
	 */
	private static final Modules modulesFacade = new Modules();

	public static Modules getInstance() {
		return modulesFacade;
	}

	/**
	 * Instance view of the modules for callers that go through getInstance(): the lyrics shown now
	 * and their search state (of the lyrics module), and the downloaded songs.
	 */
	public static final class Modules {

		private Modules() {
		}

		/**
		 * Goes through the static getter each time, so the first call creates and registers the
		 * lyrics module.
		 */
		public Lyrics getLyrics() {
			return ModuleManager.getLyrics().getCurrentLyrics();
		}

		public LyricsDefine.LyricsSearchStatus getLyricsStatus() {
			return ModuleManager.getLyrics().getSearchStatus();
		}

		public boolean isDownloaded(long mid) {
			return ModuleManager.getDownload().isDownloaded(mid);
		}
	}
}
