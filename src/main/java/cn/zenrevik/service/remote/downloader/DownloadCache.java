/*
 * Manages downloaded audio on disk. It finds, names, parses, tags, moves and deletes cache files
 * in the temp download directory and finished files in the song directory, and it forwards start,
 * update, remove and song-info requests to the local download service. Cache file names carry
 * metadata as dot-separated fields, id.bitrate.tag.format.dat (or a .song variant), and the parse
 * methods read those fields back to choose a file by bitrate or by tag. A data file can have a
 * companion .info file: its name holds the total size, and its body holds the download type
 * ordinal and a downloaded count. The asynchronous deletes run on the handler given to
 * setMessageSource, which must be called before them.
 */
package cn.zenrevik.service.remote.downloader;

import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.common.natives.MediaFormat;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.player.util.DensityUtils;
import cn.zenrevik.player.util.KwDirs;
import cn.zenrevik.player.util.ErrorReporter;
import cn.zenrevik.player.util.FileUtils2;
import cn.zenrevik.player.util.StreamUtils;
import cn.zenrevik.player.util.StringDecoder;
import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.Quality;
import cn.zenrevik.service.connection.LocalServiceConnection;
import cn.zenrevik.service.remote.downloader.strategy.AntiStealing.AntiStealingResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class DownloadCache {
	/**
	 * Handler source for deleteCacheFileAsync and removeCacheFileAsync. While it is null, both
	 * throw NullPointerException when they call getHandler().
	 */
	private static ThreadMessageHandler messageSource;
	
	
	/**
	 * Resolved once at class load. buildDatPath appends file names directly to these strings.
	 */
	private static final String cacheDir = DensityUtils.getDir(KwDirs.DOWNLOAD_TEMP);
	private static final String songDir = DensityUtils.getDir(KwDirs.SONG);

	private static DownloadCache instance = new DownloadCache();

	static boolean enabled = false;

	/** The directory of cache and part files. */
	public static String getCacheDir() {
		return cacheDir;
	}

	/** The directory of downloaded songs. */
	public static String getSongDir() {
		return songDir;
	}

	public static void setMessageSource(ThreadMessageHandler messageSource) {
		DownloadCache.messageSource = messageSource;
	}

	/**
	 * Like isDatFile, this matches by suffix only, so any path ending in these letters counts,
	 * with or without a dot before them.
	 */
	public static boolean isSongFile(String filePath) {
		if (filePath == null)
			return false;
		return filePath.endsWith("song");
	}

	public static boolean isDatFile(String filePath) {
		if (filePath == null)
			return false;
		return filePath.endsWith("dat");
	}

	public static boolean isCacheFile(String filePath) {
		return isSongFile(filePath) || isDatFile(filePath);
	}
	
	/**
	 * For cache files the format is the extension under the cache suffix: "123.128.tag.aac.dat"
	 * loses ".dat" and yields "aac". Other paths give their own extension. filePath must not be
	 * null, because nothing here checks it.
	 */
	public static String getFormat(String filePath)
    {
        if (filePath.endsWith("song") || filePath.endsWith("dat"))
        {
            String songName = FileUtils2.removeExtension( filePath );
            songName = FileUtils2.getExtension( songName );
            return songName;
        }
        else
        {
            return FileUtils2.getExtension( filePath );
        }
    }

	// 用BitrateHelper找到对应歌曲的地址
	public static DownloadSongInfo findSongInfo(DownType goalDownType,
			Quality goalQuality, long id) {

		// MV downloads never resolve to a song file here.
		if (goalDownType == DownType.DOWNMV)
			return null;

		// The remote service is asked first. Only SONG, WIFIDOWN, OFFLINE and PLAY pass the goal
		// bitrate; every other type passes 0.
		int goalBitrate = BitrateHelper.getBitrate(goalQuality, goalDownType);
		DownloadSongInfo info = getRemoteSongInfo(
				id,

				goalDownType == DownType.SONG || goalDownType == DownType.WIFIDOWN
						|| goalDownType == DownType.OFFLINE || goalDownType == DownType.PLAY ? goalBitrate
						: 0);

		if (info != null)
			return info;

		// Fallback scan of the temp directory for "<id>.*.song". It also runs when the service
		// call failed, because getRemoteSongInfo maps exceptions to null.
		File[] fs = FileUtils2.findFiles(cacheDir, id + ".*."
				+ "song");
		if (fs == null || fs.length == 0)
			return null;

		for (File f : fs) {

			// Types other than SONG, WIFIDOWN, OFFLINE and PLAY take the first file found,
			// whatever its bitrate.
			if (goalDownType != DownType.SONG && goalDownType != DownType.WIFIDOWN
					&& goalDownType != DownType.OFFLINE && goalDownType != DownType.PLAY) {
				int quality = parseFileQuality(f.getName());
				DownloadSongInfo outInfo = new DownloadSongInfo();
				outInfo.filePath = f.getPath();
				outInfo.quality = quality;
				return outInfo;
			}

			int quality = parseFileQuality(f.getName());

			// For the four bitrate-bound types, a file qualifies only at or above the goal. With a
			// goal of 128, "5.320.x.aac.song" (320) is accepted and "5.96.x.aac.song" (96) is
			// skipped. If none qualifies, the result is null.
			if (quality >= goalBitrate) {
				DownloadSongInfo outInfo = new DownloadSongInfo();
				outInfo.filePath = f.getPath();
				outInfo.quality = quality;
				return outInfo;
			}
		}
		return null;
	}

	public static String findKsingFile(long id, DownType goalDownType) {
		// Only KSING requests search here, and only for the fixed name "sing.<id>.aac.song" in the
		// temp directory.
		if (goalDownType != DownType.KSING)
			return null;
		File[] files2 = FileUtils2.findFiles(cacheDir, "sing." + id + ".aac.song");
		if (files2 != null && files2.length > 0) {
			// The path string is captured before the first match is deleted, and that string is
			// what returns.
			String filepath = files2[0].getPath();
			FileUtils2.deleteFile(files2[0].getPath()); // 删除ksing文件
			return filepath;
		}
		return null;

	}

	/**
	 * 找到对应歌曲的地址
	 */
	public static String findDatFile(DownType goalDownType, Quality goalQuality,
			long id) {
		int goalBitrate = BitrateHelper.getBitrate(goalQuality, goalDownType);
	
		// For these four types an exact-bitrate match "<id>.<goal>.*.dat" is tried first. SONG
		// looks in the song directory; the others look in the temp directory.
		if (goalDownType == DownType.SONG || goalDownType == DownType.WIFIDOWN
				|| goalDownType == DownType.OFFLINE || goalDownType == DownType.DOWNMV) {
			String pattern = id + "." + goalBitrate + ".*." + "dat";
			File[] f2 = FileUtils2.findFiles(goalDownType == DownType.SONG ? songDir
					: cacheDir, pattern);
			if (f2 != null && f2.length > 0)
				return f2[0].getPath();
		}

		// Next, any bitrate for this id, using the same directory choice.
		File[] fs = FileUtils2.findFiles(goalDownType == DownType.SONG ? songDir
				: cacheDir, id + ".*." + "dat");
		if (fs == null || fs.length == 0)
			return null;
		File bestF = null;
		for (File f : fs) {
			int quality = parseFileQuality(f.getName());
			if (goalDownType == DownType.SONG || goalDownType == DownType.WIFIDOWN
					|| goalDownType == DownType.OFFLINE
					|| goalDownType == DownType.DOWNMV) { 
				// Bitrate-bound types take the first file at or above the goal.
				if (quality >= goalBitrate) {
					return f.getPath();
				}
			}
			else{
				// Other types prefer a low bitrate. A file above 24 and at or below LOW_BITRATE
				// returns at once. A file at 24 or below, including names whose bitrate field does
				// not parse (read as 0), is kept as a fallback, and the last such file wins. Files
				// above LOW_BITRATE are never chosen for these types.
				if (quality <= 24) {
					bestF = f;
				} else if (quality <= BitrateHelper.LOW_BITRATE) {
					return f.getPath();
				}
			}
			
		}
		if (bestF != null) {
			return bestF.getPath();
		}
		return null;
	}

	public static String buildDatPath(long id, AntiStealingResult info,
			DownType goalDownType) {

		// Builds <dir><id>.<bitrate>.<tag>.<format>.dat. For example, id 5, bitrate 128, tag "t"
		// and format "aac" give "<dir>5.128.t.aac.dat".
		String path = new StringBuilder(goalDownType == DownType.SONG ? songDir
				: cacheDir).append(id).append('.').append(info.bitrate).append(".")
				.append(info.tag).append(".").append(info.format).append(".dat")
				.toString();
		// Returns null unless that file exists and is non-empty, so a zero-length leftover counts
		// as absent.
		if (!FileUtils2.exists(path) || FileUtils2.getFileLength(path) <= 0)
			path = null;
		return path;
	}

	public static String getFileKey(String filePath) {
		// Strips two extensions and returns the next one: "5.128.t.aac.dat" → "5.128.t.aac" →
		// "5.128.t" → "t". That is the same field parseFileTag reads. A null from either step
		// passes through as null.
		String fileName = FileUtils2.getNameWithoutExtension(filePath);
		if (fileName != null) {
			fileName = FileUtils2.removeExtension(fileName);
			if (fileName != null)
				fileName = FileUtils2.getExtension(fileName);
		}
		return fileName;
	}

	public static File getInfoFile(String filePath) {
		// Info files share the data file's name minus its last extension, followed by one more
		// field (the size) and ".info".
		File[] fs = FileUtils2.findFiles(FileUtils2.getParentPath(filePath),
				FileUtils2.getNameWithoutExtension(filePath) + ".*.info");
		if (fs == null) {
			return null;
		}
		// 如果没有文件的话，删除缓存
		if (!FileUtils2.exists(filePath)) {
			fs[0].delete();
			return null;
		}
		return fs[0];
	}

	public static File createInfoFile(String filePath, DownType type, int size) {
		// Names the info file "a/5.128.t.aac.4096.info" for "a/5.128.t.aac.dat" with size 4096.
		// The size lives only in the name, while the body holds the type ordinal and a downloaded
		// count of 0.
		String name = FileUtils2.removeExtension(filePath);
		StringBuilder infoPathSb = new StringBuilder(name).append('.')
				.append(size).append('.').append("info");
		File infoFile = new File(infoPathSb.toString());
		writeInfo(infoFile, type, 0);
		return infoFile;
	}

	public static int getInfoValue(String filePath) {
		File file = getInfoFile(filePath);
		if (file == null)
			return 0;
		// Reads the size back from the info file name: "5.128.t.aac.4096.info" →
		// "5.128.t.aac.4096" → "4096". A missing info file, an empty field or a non-numeric field
		// gives 0, and the non-numeric case also reports an error.
		String fileName = FileUtils2.removeExtension(file.getName());
		fileName = FileUtils2.getExtension(fileName);
		if (TextUtils.isEmpty(fileName))
			return 0;
		int size = 0;
		try {
			size = Integer.parseInt(fileName);
		} catch (NumberFormatException e) {
			ErrorReporter.checkWithMessage(false, "错误的info文件名");
		}
		return size;
	}

	public static void writeInfoFile(File info, DownType type, int downloaded) {
		writeInfo(info, type, downloaded);
	}
	
	public static int readFileInt(File file)
    {
        int nRet = 0;
        if (file != null && file.exists())
        {
        	try {
	            FileInputStream fis = new FileInputStream(file);
	            long value;
	            try {
	                // Skips the first stored value (the type ordinal written by writeInfo) and
	                // reads the second, the downloaded count.
	                StreamUtils.readValue(fis);
	                value = StreamUtils.readValue(fis);
	            } finally {
	                fis.close();
	            }
	            // The long is narrowed to int. Read failures leave 0 and negative results are
	            // clamped to 0, so the result is always 0 or more.
	            nRet = (int) value;
	        } catch(Exception e)
	        {
	        }
	        if(nRet < 0)
	            nRet = 0;
        }
       
        return nRet;
    }

	public static void deleteCacheFileAsync(final String path) {
		// Runs on the message handler. .song files tagged autodown or offline are kept, .dat files
		// lose their info file before the data file, and any other path is only reported.
		MessageCenter.runAsync(messageSource.getHandler(),
				new MessageCenter.MessageTask() {
					@Override
					public void call() {
						if (isSongFile(path)) {
						    if(!isAutoOrOfflineFile(path)){
							FileUtils2.deleteFile(path);
						    }
						} else if (isDatFile(path)) {
							deleteInfoFile(path);
							FileUtils2.deleteFile(path);
						} else {
							ErrorReporter.checkWithMessage(false, path + "不是缓存文件");
						}
					}
				});
	}

	public static void removeCacheFileAsync(final String path) {
		// Uses MessageCenter.runCaller instead of runAsync. It deletes the info file and data file
		// for any path, without the type checks of deleteCacheFileAsync.
		MessageCenter.runCaller(messageSource.getHandler(),
				new MessageCenter.MessageTask() {
					@Override
					public void call() {
						deleteInfoFile(path);
						FileUtils2.deleteFile(path);
					}
				});
	}

	/**
	 * 从原始文件或者缓存文件移动文件
	 */
	public static boolean moveCacheFile(String src, String dest, Music music) {
		// 先删除info文件
		deleteInfoFile(src);
		// The info file is removed even when src equals dest; in that case the method returns true
		// with no move and no tags written.
		if (src.equals(dest))
			return true;
		boolean flag = FileUtils2.moveFile(src, dest, true, true);
		// Tags are written to dest even if the move reported failure, and the returned flag
		// reflects only the move.
		writeMediaTags(dest, music);
		return flag;
	}

	public static boolean renameCacheFile(String src, String dest, Music music) {
		deleteInfoFile(src);
		if (src.equals(dest))
			return true;
		File oldFile = new File(src);
		File newFile = new File(dest);
		// An existing dest is deleted first. If renameTo fails, for example across file systems,
		// the content is copied instead.
		if (newFile.exists()) {
			newFile.delete();
		}
		boolean flag = oldFile.renameTo(newFile);
		if (!flag)
			flag = FileUtils2.copy(oldFile, newFile);
		return flag;
	}
	
	/**
	 * 从原始文件或者缓存文件复制文件
	 */
	public static boolean copyCacheFile(String src, String dest, Music music) {
		// 先删除info文件
		deleteInfoFile(src);
		if (src.equals(dest))
			return true;
		// As in moveCacheFile, the returned flag is the copy result; the tag write's result is
		// ignored.
		boolean flag = FileUtils2.copyFile(src, dest);
		writeMediaTags(dest, music);
		return flag;
	}

	public static boolean writeMediaTags(String file, Music music) {
		// Needs the native MediaFormat library. Without it, for other extensions, or when music
		// has no name, artist or album, this returns false without opening the file.
		if (!MediaFormat.isLoaded())
			return false;
		String ext = FileUtils2.getExtension( file );
		if (!"aac".equalsIgnoreCase( ext )
				&& !"mp3".equalsIgnoreCase( ext )
				&& !"flac".equalsIgnoreCase( ext )
				&& !"ape".equalsIgnoreCase( ext )
				&& !"dat".equalsIgnoreCase( ext )
				&& !"song".equalsIgnoreCase( ext )) {
			return false;
		}
		if (music == null
				|| (TextUtils.isEmpty(music.getName())
						&& TextUtils.isEmpty(music.getArtist())
						&& TextUtils.isEmpty(music.getAlbum())
						))
			return false;

		int bsave = 0;
		MediaFormat mm = new MediaFormat();
		// Once the file opens, the method returns true whether or not any tag changed.
		if (mm.open(file)) {
			String title = mm.getTitle();
			String album;
			String artist;
			
			// Title, artist and album follow the same rule. An existing tag is decoded and dropped
			// if garbled, and the Music value is written only when the file's tag is then empty,
			// so readable existing tags are never overwritten.
			if (!TextUtils.isEmpty(title)) {
				title = StringDecoder.decode( title );
				// 判断是否是乱码，如果是乱码丢弃title
				if (StringDecoder.isGarbled( title )) {
					title = null;
				}
			}

			if (!TextUtils.isEmpty(music.getName()) && TextUtils.isEmpty(title)) {

				try {
					String oldTitle = music.getName();
					byte[] bytes = oldTitle.getBytes();
					mm.setTitle(new String(bytes, "UTF-8"));
					bsave = 1;
				} catch (UnsupportedEncodingException e) {

				}
			}
			
			artist = mm.getArtist();
			
			if (!TextUtils.isEmpty(artist)) {
				artist = StringDecoder.decode( artist );
				// 判断是否是乱码，如果是乱码丢弃artist
				if (StringDecoder.isGarbled( artist )) {
					artist = null;
				}
			}
			if (!TextUtils.isEmpty(music.getArtist())
					&& TextUtils.isEmpty(artist)) {
				try {
					String oldArtist = music.getArtist();
					byte[] bytes = oldArtist.getBytes();
					mm.setArtist(new String(bytes, "UTF-8"));
					bsave = 1;
				} catch (UnsupportedEncodingException e) {

				}
			}
			
			album = mm.getAlbum();
			
			if (!TextUtils.isEmpty(album)) {
				album = StringDecoder.decode( album );
				// 判断是否是乱码，如果是乱码丢弃album
				if (StringDecoder.isGarbled( album )) {
					album = null;
				}
			}
			if (!TextUtils.isEmpty(music.getAlbum()) && TextUtils.isEmpty(album)) {
				try {
					String oldAlbum = music.getAlbum();
					byte[] bytes = oldAlbum.getBytes();
					mm.setAlbum(new String(bytes, "UTF-8"));
					bsave = 1;
				} catch (UnsupportedEncodingException e) {

				}
			}

			// save() runs only when at least one field was set; close() runs either way.
			if (bsave != 0) {
				
				Log.v("SetMediaInfo",
						"Info: " + music.getName() + "--" + music.getArtist() + "--" + music.getAlbum() + "--" + file);
				
				mm.save();
			}
			mm.close();
			return true;
		}
		return false;
	}

	public static void startRemoteDownload(long id, int RUrl, String uuid) {
		// Like updateRemoteDownload and removeRemoteDownload, this swallows every exception, so an
		// unavailable service makes it a silent no-op.
		try {
			LocalServiceConnection.getInstance().getLocalService()
					.startDownload(id, RUrl, uuid);
		} catch (Exception e) {
		}
	}

	public static void updateRemoteDownload(long id, int RUrl, String key) {
		try {
			LocalServiceConnection.getInstance().getLocalService()
					.updateDownload(id, RUrl, key);
		} catch (Exception e) {
		}
	}

	// 得到缓存文件信息
	public static DownloadSongInfo getRemoteSongInfo(long id, int RUrl) {
		// Any exception becomes null, including the NullPointerException from a null
		// getLocalService() result, and findSongInfo treats null as "not found".
		try {
			return LocalServiceConnection.getInstance().getLocalService()
					.getSongInfo(id, RUrl);
		} catch (Exception e) {
			return null;
		}
	}
	
	public static DownloadSongInfo buildSongInfo(Music music) {

	    // Looks for a finished file named "<name>-<artist>[-<mid>].aac" in the song directory.
	    // Name "A", artist "B" and mid 42 give "A-B-42.aac"; the mid part is left out when it is 0
	    // or less.
	    StringBuilder sb = new StringBuilder(100);
		sb.append(DensityUtils.getDir(KwDirs.SONG));
		sb.append(FileUtils2.toValidFileName(music.getName()));
		sb.append('-');
		sb.append(FileUtils2.toValidFileName(music.getArtist()));
		if (music.getMid() > 0L) {
			sb.append('-');
			sb.append(music.getMid());
		}
		sb.append(".aac");
		String path = sb.toString();

		// 发现歌曲文件
		if (FileUtils2.exists(path)) {
			// A match also records the path on the passed Music. Its quality is set to LOW_BITRATE
			// because the name carries no bitrate.
			DownloadSongInfo result = new DownloadSongInfo();
			result.filePath = path;
			result.quality = BitrateHelper.LOW_BITRATE;
			music.filePath = path;
			return result;
		}

		return null;
	}

	public static void removeRemoteDownload(long id) {
		try {
			LocalServiceConnection.getInstance().getLocalService()
					.removeDownload(id);
		} catch (Exception e) {
		}
	}

	private static void writeInfo(File info, DownType type, int size) {
		if (info == null) {
			ErrorReporter.check(false);
			return;
		}
		FileOutputStream fileOut;
		try {
			// FileOutputStream truncates, so each write replaces both values: first the DownType
			// ordinal, then the size argument, which callers use as a downloaded count.
			fileOut = new FileOutputStream(info);
			try {
				StreamUtils.writeValue(fileOut, type.ordinal());
				StreamUtils.writeValue(fileOut, size);
			} finally {
				fileOut.close();
			}
		} catch (IOException e) {
			ErrorReporter.checkWithError(false, e);
		}
	}

	public static void deleteInfoFile(String filePath) {
		File info = getInfoFile(filePath);
		if (info != null) {
			info.delete();
		}
	}

	public static int parseFileQuality(String file) {
		// Reads the second dot field after dropping the last extension: "5.128.t.aac.dat" →
		// "5.128.t.aac" → "128". An empty first field, too few fields or a non-numeric value gives
		// 0.
		String filePath = FileUtils2.getNameWithoutExtension(file);
		int qualityPos = filePath.indexOf(".");
		if (qualityPos > 0) {

			String qualityStr = filePath.substring(qualityPos + 1);
			qualityPos = qualityStr.indexOf(".");

			if (qualityPos > 0) {
				qualityStr = qualityStr.substring(0, qualityPos);

				try {
					return Integer.parseInt(qualityStr);
				} catch (Exception e) {
				}
			}
		}
		return 0;
	}

	public static String parseFileTag(String file) {
		// Reads the third dot field: "5.128.t.aac.dat" → "t". A tag needs another field after it;
		// "5.128.t.dat" leaves no closing dot and gives null.
		String filePath = FileUtils2.getNameWithoutExtension(file);
		int qualityPos = filePath.indexOf(".");
		if (qualityPos > 0) {

			String qualityStr = filePath.substring(qualityPos + 1);
			qualityPos = qualityStr.indexOf(".");

			if (qualityPos > 0) {
				qualityStr = qualityStr.substring(qualityPos + 1);
			}
			qualityPos = qualityStr.indexOf(".");

			if (qualityPos > 0) {
				return qualityStr.substring(0, qualityPos);
			}
		}
		return null;
	}

	/**
	 * 判断是否是自动下载文件
	 */
	public static boolean isAutoDownFile(String file) {
		if (TextUtils.isEmpty(file)) {
			return false;
		}
		String filePath=DownloadCache.parseFileTag(file);
		
		return (TextUtils.isEmpty(filePath) ? false : (filePath.equals("autodown")));
	}
	
	public static boolean isAutoOrOfflineFile(String file) {
		if(TextUtils.isEmpty(file))
		{
			return false;
		}
		// True for the tags "autodown" and "offline", which deleteCacheFileAsync keeps.
		// isAutoDownFile accepts only the first.
		String filePath=DownloadCache.parseFileTag(file);
		if(TextUtils.isEmpty(filePath))
		{
			return false;
		}
		else if(filePath.equals("autodown"))
		{
			return true;
		}
		else if(filePath.equals("offline"))
		{
			return true;
		}
		return false;
	}
}
