/*
 * Locates, names, moves and deletes download cache files: finished .song files and .dat files,
 * each of which can have a companion .info file recording its download type and a number. Cache
 * names are dot-separated fields, id.bitrate.third and so on. parseBitrateFromName and
 * parseQualityFromName read the second and third fields, and the finders use them to pick a file
 * whose bitrate meets the requested quality. Lookups first ask the cache index in the remote
 * service reached through LocalConnection, then fall back to listing the temp or song directory.
 * The move, rename, copy and encrypt helpers drop the source's info file first, and move and copy
 * then write title, artist and album tags through the native MediaFormat library.
 */
package cn.zenrevik.service.remote.downloader;

import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.common.natives.MediaFormat;
import cn.zenrevik.p2p.FileServerJNI;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.Sign;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.player.util.IOUtils;
import cn.zenrevik.player.util.KwDebug;
import cn.zenrevik.player.util.KwDirs;
import cn.zenrevik.player.util.KwFileUtils;
import cn.zenrevik.player.util.StringCodec;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.Quality;
import cn.zenrevik.service.connection.LocalConnection;
import cn.zenrevik.service.remote.downloader.antistealing.AntiStealing;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class DownCacheMgr
{
    /**
     * Handler whose thread runs removeCacheFile and deleteCacheFile. It stays null until
     * setMessageHandler is called, and both of those methods dereference it.
     */
    private static ThreadMessageHandler messageHandler;
    /**
     * Both directories are resolved once, when the class loads. buildDatPath appends the id
     * directly to them, so each string must end with a path separator for the file to land inside
     * it.
     */
    private static final String tempDir = KwDirs.getDir(KwDirs.DOWNLOAD_TEMP);
    private static final String songDir = KwDirs.getDir(KwDirs.SONG);
    static boolean enabled;
    
    private static DownCacheMgr instance = new DownCacheMgr();
    
    public static void setMessageHandler(ThreadMessageHandler paramThreadMessageHandler)
    {
        messageHandler = paramThreadMessageHandler;
    }
    
    /**
     * Matches on the bare suffix, without a dot, so any name ending in these letters counts. Null
     * is never a cache file.
     */
    public static boolean isSongFile(String paramString)
    {
        if (paramString == null)
            return false;
        return paramString.endsWith("song");
    }
    
    public static boolean isDatFile(String paramString)
    {
        if (paramString == null)
            return false;
        return paramString.endsWith("dat");
    }
    
    /**
     * True for a name with the song or dat suffix, false for null or anything else.
     */
    public static boolean isCacheFile(String paramString)
    {
        if (!isSongFile(paramString))
            return isDatFile(paramString);
        return true;
    }
    
    /**
     * For a cache name the last extension is stripped and the one before it returned, so
     * "5.128.aac.song" gives "aac". Other names give their own extension.
     */
    public static String getFormat(String paramString)
    {
        if ((paramString.endsWith("song")) || (paramString.endsWith("dat")))
            return KwFileUtils.getFileExtension(KwFileUtils.getPathWithoutExtension(paramString));
        return KwFileUtils.getFileExtension(paramString);
    }
    
    /**
     * Returns a cached song file good enough for the request, or null. The remote index is asked
     * first: for SONG, WIFIDOWN, OFFLINE and PLAY it is queried with the bitrate derived from the
     * quality, for other types with 0. On a miss the temp directory is listed for "<id>.*.song"
     * and the first file in listing order is taken. For those four types, a file whose
     * name-encoded bitrate is below the required one is skipped. MV downloads never use this
     * cache.
     */
    public static DownloadSongInfo findCachedSong(DownloadProxy.DownType downType, Quality quality, long songId)
    {
        if (downType == DownType.DOWNMV)
            return null;
        int bitrate = BitrateInfo.getBitrate(quality, downType);
        DownloadSongInfo localSongInfo = getRemoteSongInfo(songId, (downType == DownType.SONG) || (downType == DownType.WIFIDOWN) || (downType == DownType.OFFLINE) || (downType == DownType.PLAY) ? bitrate : 0);
        if (localSongInfo != null)
            return localSongInfo;
        File[] arrayOfFile = KwFileUtils.listFiles(tempDir, songId + ".*.song");
        if ((arrayOfFile == null) || (arrayOfFile.length == 0))
            return null;
        int i = arrayOfFile.length;
        for (int j = 0; j < i; j++)
        {
            File localFile = arrayOfFile[j];
            int k = parseBitrateFromName(localFile.getName());
            // Example: required 128, files 5.96.aac.song and 5.192.aac.song; the 96 file is
            // skipped and the 192 file returned. For other types the first listed file wins,
            // whatever its bitrate.
            if (((downType == DownType.SONG) || (downType == DownType.WIFIDOWN) || (downType == DownType.OFFLINE) || (downType == DownType.PLAY)) && (k < bitrate))
                continue;
            localSongInfo = new DownloadSongInfo();
            localSongInfo.filePath = localFile.getPath();
            localSongInfo.bitrate = k;
            return localSongInfo;
        }
        return null;
    }
    
    /**
     * Only KSING requests look for "sing.<id>.aac.song" in the temp directory. When it is found,
     * the file is deleted and its former path returned; otherwise the result is null.
     */
    public static String findKsingFile(long songId, DownType localDownType)
    {
        File[] arrayOfFile;
        if (localDownType == DownType.KSING)
        {
            arrayOfFile = KwFileUtils.listFiles(tempDir, "sing." + songId + ".aac.song");
            if (arrayOfFile != null)
            {
                if (arrayOfFile.length <= 0)
                    return null;
                String str = arrayOfFile[0].getPath();
                KwFileUtils.deleteFile(arrayOfFile[0].getPath());
                return str;
            }
        }
        return null;
    }
    
    /**
     * Finds a .dat file for the request, or null. SONG files are looked up in songDir, every other
     * type in tempDir. For SONG, WIFIDOWN, OFFLINE and DOWNMV an exact match on the required
     * bitrate is tried first, then the first listed file whose bitrate is at least that high.
     */
    public static String findCachedDatPath(DownloadProxy.DownType downType, Quality quality, long songId)
    {
        int bitrate = BitrateInfo.getBitrate(quality, downType);
        if ((downType == DownType.SONG) || (downType == DownType.WIFIDOWN) || (downType == DownType.OFFLINE) || (downType == DownType.DOWNMV))
        {
            String str = songId + "." + bitrate + ".*." + "dat";
            File[] arrayOfFile1 = KwFileUtils.listFiles(downType == DownType.SONG? songDir : tempDir, str);
            if ((arrayOfFile1 != null) && (arrayOfFile1.length > 0))
                return arrayOfFile1[0].getPath();
        }
        File[] arrayOfFile2 = KwFileUtils.listFiles(downType == DownType.SONG? songDir : tempDir, songId + ".*." + "dat");
        if ((arrayOfFile2 == null) || (arrayOfFile2.length == 0))
            return null;
        int i = arrayOfFile2.length;
        File localFile1 = null;
        String result = null;
        for (int j = 0; j < i; j++)
        {
            File localFile2 = arrayOfFile2[j];
            int k = parseBitrateFromName(localFile2.getName());
            if ((downType == DownType.SONG) || (downType == DownType.WIFIDOWN) || (downType == DownType.OFFLINE) || (downType == DownType.DOWNMV))
            {
                // Example: required 128 with files at 96 and 320. The exact pattern misses, 96 is
                // skipped and 320 is chosen.
                if (k < bitrate)
                    continue;
                result = localFile2.getPath();
                break;
            }
            // Other types take the first file whose bitrate is above 24 and at most
            // BitrateHelper.LOW_BITRATE, and ignore higher ones. Files at 24 or below are
            // remembered as a fallback, the last one listed winning, and used only when no file in
            // that band exists. Names whose bitrate field cannot be parsed read as 0 and so also
            // fall here.
            if (k <= 24)
            {
                localFile1 = localFile2;
                continue;
            }
            if (k <= BitrateHelper.LOW_BITRATE)
            {
                result = localFile2.getPath();
                break;
            }
        }
        if (result != null)
            return result;
        if (localFile1 != null)
        {
            return localFile1.getPath();
        }
        return null;
    }
    
    /**
     * Builds "<dir><mid>.<bitrate>.<format>.<sig>.dat" from the anti-stealing result and returns
     * it only when that file already exists and holds data. An absent or empty file gives null.
     */
    public static String buildDatPath(long mid, AntiStealing.AntiStealingResult antiStealingResult, DownloadProxy.DownType downType)
    {
        String path = new StringBuilder(downType== DownType.SONG? songDir : tempDir).append(mid).append(".").append(antiStealingResult.bitrate).append(".")
                .append(antiStealingResult.format).append(".").append(antiStealingResult.sig).append(".").append("dat").toString();
        if (KwFileUtils.fileExists(path) && KwFileUtils.getFileSize(path) > 0)
            return path;
        return null;
    }
    
    /**
     * Returns the extension left after stripping the last one from the file name, which for a dat
     * name is the sig field: "5.128.aac.abc.dat" gives "abc". A null at either step is passed
     * through.
     */
    public static String getFileKey(String filePath)
    {
        String str = KwFileUtils.getFileName(filePath);
        if (str != null)
        {
            str = KwFileUtils.getPathWithoutExtension(str);
            if (str != null)
                str = KwFileUtils.getFileExtension(str);
        }
        return str;
    }
    
    /**
     * The info file is named "<data file name without its extension>.<n>.info" in the same
     * directory. If the data file is gone, the orphan info file is deleted and null is returned.
     * listFiles gives null, never an empty list, when nothing matches.
     */
    public static File findInfoFile(String filePath)
    {
        String str = KwFileUtils.getParentPath(filePath);
        File[] arrayOfFile = KwFileUtils.listFiles(str, KwFileUtils.getNameWithoutExtension(filePath) + ".*.info");
        if (arrayOfFile == null)
            return null;
        if (!KwFileUtils.fileExists(filePath))
        {
            arrayOfFile[0].delete();
            return null;
        }
        return arrayOfFile[0];
    }
    
    /**
     * 创建下载参数文件并写入下载类型
     * @param path 下载文件路径
     * @param downType 下载类型
     * @param param 写入info文件名的参数
     * @return info文件
     */
    public static File createInfoFile(String path, DownloadProxy.DownType downType, int param)
    {
        StringBuilder fileName = new StringBuilder(KwFileUtils.getPathWithoutExtension(path));
        fileName.append(".").append(param).append(".").append("info");
        File infoFile = new File(fileName.toString());
        // The number stored in the file is 0. param appears only in the file name, which
        // readInfoValue parses back.
        writeInfo(infoFile, downType, 0);
        return infoFile;
    }
    
    /**
     * Reads the number embedded in the info file's name, not its contents: "5.128.aac.abc.3.info"
     * gives 3. A missing info file, an empty field or a non-numeric field gives 0, and a
     * non-numeric field also trips a debug assertion. Looking the file up deletes it when the data
     * file is gone.
     */
    public static int readInfoValue(String filePath)
    {
        File infoFile = findInfoFile(filePath);
        if (infoFile == null)
            return 0;
        String version = KwFileUtils.getFileExtension(KwFileUtils.getPathWithoutExtension(infoFile.getName()));
        if (TextUtils.isEmpty(version))
            return 0;
        int iVersion;
        try
        {
            iVersion = Integer.parseInt(version);
        }
        catch (NumberFormatException localNumberFormatException)
        {
            KwDebug.classicAssert(false, "错误的info文件名");
            return 0;
        }
        return iVersion;
    }
    
    /**
     * Overwrites the info file with the download type and the given value, using the same layout
     * createInfoFile writes with 0.
     */
    public static void writeInfoFile(File infoFile, DownloadProxy.DownType downType, int param)
    {
        writeInfo(infoFile, downType, param);
    }
    
    /**
     * Reads the second number in the info file, the value after the download type. A null or
     * missing file and any open or read failure all give 0, and a negative value is clamped to 0.
     */
    public static int readIntFromFile(File infoFile)
    {
        FileInputStream infoFileInputStream;
        if (infoFile == null)
            return 0;
        if (!infoFile.exists())
            return 0;
        try
        {
            infoFileInputStream = new FileInputStream(infoFile);
        }
        catch (Exception localException2)
        {
            return 0;
        }
        try
        {
            // Skips the download-type ordinal that writeInfo writes first.
            IOUtils.readNumber(infoFileInputStream);
            int i = (int)IOUtils.readNumber(infoFileInputStream);
            infoFileInputStream.close();
            if (i < 0)
                i = 0;
            return i;
        }
        catch (Exception e)
        {
            try
            {
                infoFileInputStream.close();
            }
            catch (Exception closeException)
            {
               
            }
            return 0;
        }
            
    }
    
    /**
     * Reads the download type back from the first number in the info file, used as an enum
     * ordinal. SONG is returned when there is no info file, the file cannot be opened, or the
     * number cannot be read. It is also returned when the number is outside the enum, because
     * indexing values() then throws inside the caught block. The stream is closed in finally on
     * every path after it opens.
     */
    public static DownloadProxy.DownType readDownType(String filePath)
    {
        DownType type = DownType.SONG;
        File infoFile = findInfoFile(filePath);
        if (infoFile == null)
            return type;
        FileInputStream infoFileInputStream;
        
        try
        {
            infoFileInputStream = new FileInputStream(infoFile);
        }
        catch (Exception e)
        {
            return type;
        }
        try
        {
            int i = (int)IOUtils.readNumber(infoFileInputStream);
            DownloadProxy.DownType localDownType = DownloadProxy.DownType.values()[i];
            type = localDownType;
        }
        catch (Exception e)
        {
            return type;
        }
        finally
        {
            try
            {
                infoFileInputStream.close();
            }
            catch (Exception e)
            {
               
            }
        }
        return type;
        
    }
    
    /**
     * Queues deletion of a cache file on the handler thread and returns at once. Song files whose
     * third name field is autodown or offline are kept. Dat files lose their info file and then
     * the data file, and any other name only trips a debug assertion.
     */
    public static void removeCacheFile(final String path)
    {
        MsgMgr.asyncRun(messageHandler.getHandler(), new MsgMgr.Runner()
        {
            
            @Override
            public void call()
            {
                if (DownCacheMgr.isSongFile(path))
                {
                    if (!DownCacheMgr.isAutoOrOfflineFile(path))
                        KwFileUtils.deleteFile(path);
                }
                else if (DownCacheMgr.isDatFile(path))
                {
                    DownCacheMgr.deleteInfoFile(path);
                    KwFileUtils.deleteFile(path);
                }
                else
                {
                    KwDebug.classicAssert(false, path + "不是缓存文件");
                }
            }
        });
    }
    
    /**
     * Unlike removeCacheFile, deletes unconditionally: the info file, if any, and the file itself
     * are removed on the handler thread whatever the name.
     */
    public static void deleteCacheFile(final String path)
    {
        MsgMgr.asyncRun(messageHandler.getHandler(), new MsgMgr.Runner()
        {
            
            @Override
            public void call()
            {
                DownCacheMgr.deleteInfoFile(path);
                KwFileUtils.deleteFile(path);
            }
        });
    }
    
    /**
     * The source's info file is dropped even when source and destination are the same path; that
     * case counts as success and leaves tags untouched. Otherwise the move result is returned, and
     * tags are written to the destination whether or not the move succeeded.
     */
    public static boolean moveCacheFile(String srcPath, String destPath, Music paramMusic)
    {
        deleteInfoFile(srcPath);
        if (srcPath.equals(destPath))
            return true;
        boolean bMoveFile = KwFileUtils.moveFile(srcPath, destPath, true, true);
        writeMediaTags(destPath, paramMusic);
        return bMoveFile;
    }
    
    /**
     * Any existing destination is deleted first, because File.renameTo does not replace an
     * existing target on every platform. If the rename still fails, the result of a copy is
     * returned instead. No tags are written here, unlike move and copy.
     */
    public static boolean renameCacheFile(String srcPath, String destPath, Music paramMusic)
    {
        deleteInfoFile(srcPath);
        if (srcPath.equals(destPath))
            return true;
        File f = new File(srcPath);
        File destFile = new File(destPath);
        if (destFile.exists())
        {
            destFile.delete();
        }
        boolean bResult = f.renameTo(destFile);
        if (!bResult)
        {
            bResult = KwFileUtils.copyFileTo(f, destFile);
        }
        return bResult;
    }
    
    public static boolean copyCacheFile(String srcPath, String destPath, Music paramMusic)
    {
        deleteInfoFile(srcPath);
        if (srcPath.equals(destPath))
            return true;
        boolean bResult = KwFileUtils.copyFile(srcPath, destPath);
        writeMediaTags(destPath, paramMusic);
        return bResult;
        
    }
    
    /**
     * Encrypts the source into the destination through native FileServerJNI.Encrypt, keyed by the
     * music's id, the two sign values and the extra string. A missing source returns false, and an
     * existing destination is removed first. The source is deleted only when encryption succeeds
     * and bDelete is set.
     */
    public static boolean encryptCacheFile(String srcPath, String destPath, Sign paramSign, String paramString2, Music paramMusic, boolean bDelete)
    {
        deleteInfoFile(srcPath);
        File f = new File(srcPath);
        if (!f.exists())
            return false;
        File localFile2 = new File(destPath);
        if (localFile2.exists())
        {
            localFile2.delete();
        }
        boolean bResult = FileServerJNI.Encrypt(srcPath, destPath, paramMusic.getMid(), paramSign.s1, paramSign.s2, paramString2);
        if ((bResult) && (bDelete))
            KwFileUtils.deleteFile(srcPath);
        return bResult;
    }
    
    /**
     * Fills empty or garbled title, artist and album tags from the Music bean. Returns false when
     * the native library is not loaded, the extension is not aac, mp3, flac, ape, dat or song, the
     * bean is null or has none of the three fields, or the file cannot be opened. Returns true
     * once the file opens, even if nothing needed writing.
     */
    public static boolean writeMediaTags(String path, Music music)
    {
        if (!MediaFormat.isLibLoaded())
            return false;
        boolean bResult;
        String fileExt = KwFileUtils.getFileExtension(path);
        if ((!"aac".equalsIgnoreCase(fileExt)) && (!"mp3".equalsIgnoreCase(fileExt)) && (!"flac".equalsIgnoreCase(fileExt)) && (!"ape".equalsIgnoreCase(fileExt)) && (!"dat".equalsIgnoreCase(fileExt)) && (!"song".equalsIgnoreCase(fileExt)))
            return false;
        if (music == null)
            return false;
        if ((TextUtils.isEmpty(music.getName())) && (TextUtils.isEmpty(music.getArtist())) && (TextUtils.isEmpty(music.getAlbum())))
            return false;
        MediaFormat mediaFormat = new MediaFormat();
        
        if (mediaFormat.open(path))
        {
            String metaInfo = mediaFormat.getTitle();
            boolean bNameChanged = false;
            // An existing tag is decoded and treated as absent if it still looks garbled. Only
            // missing or unreadable values are replaced, so tags already readable in the file are
            // never overwritten.
            if (!TextUtils.isEmpty(metaInfo))
            {
                metaInfo = StringCodec.decode(metaInfo);
                if (StringCodec.isGarbled(metaInfo))
                    metaInfo = null;
            }
            if ((!TextUtils.isEmpty(music.getName())) && (TextUtils.isEmpty(metaInfo)))
                try
                {
                    mediaFormat.setTitle(new String(music.getName().getBytes(), "UTF-8"));
                    bNameChanged = true;
                }
                catch (UnsupportedEncodingException localUnsupportedEncodingException1)
                {
                }
            metaInfo = mediaFormat.getArtist();
            if (!TextUtils.isEmpty(metaInfo))
            {
                metaInfo = StringCodec.decode(metaInfo);
                if (StringCodec.isGarbled(metaInfo))
                    metaInfo = null;
            }
            if ((!TextUtils.isEmpty(music.getArtist())) && (TextUtils.isEmpty(metaInfo)))
                try
                {
                    mediaFormat.setArtist(new String(music.getArtist().getBytes(), "UTF-8"));
                    bNameChanged = true;
                }
                catch (UnsupportedEncodingException localUnsupportedEncodingException2)
                {
                }
            metaInfo = mediaFormat.getAlbum();
            if (!TextUtils.isEmpty(metaInfo))
            {
                metaInfo = StringCodec.decode(metaInfo);
                if (StringCodec.isGarbled(metaInfo))
                    metaInfo = null;
            }
            if ((!TextUtils.isEmpty(music.getAlbum())) && (TextUtils.isEmpty(metaInfo)))
                try
                {
                    mediaFormat.setAlbum(new String(music.getAlbum().getBytes(), "UTF-8"));
                    bNameChanged = true;
                }
                catch (UnsupportedEncodingException localUnsupportedEncodingException4)
                {
                }
            // The file is saved only when at least one field was set; close runs either way.
            if (bNameChanged)
            {
                Log.v("SetMediaInfo", "Info: " + music.getName() + "--" + music.getArtist() + "--" + music.getAlbum() + "--" + path);
                mediaFormat.save();
            }
            mediaFormat.close();
            bResult = true;
        }
        else
        {
            bResult = false;
        }
        return bResult;
    }
    
    /**
     * Registers the file with the cache index in the remote service. Any failure, including a
     * missing connection, is swallowed, so callers get no signal that the entry was not added.
     */
    public static void addRemoteItem(long mid, int quality, String filePath)
    {
        try
        {
            LocalConnection.getInstance().getRemoteInterface().addCacheItem(mid, quality, filePath);
        }
        catch (Exception localException)
        {
        }
        
    }
    
    public static void updateRemoteItem(long mid, int quality, String filePath)
    {
        try
        {
            LocalConnection.getInstance().getRemoteInterface().updateCacheItem(mid, quality, filePath);
        }
        catch (Exception localException)
        {
            
        }
        
    }
    
    /**
     * Asks the remote cache index for an entry with this id and quality. Any exception yields
     * null, which findCachedSong treats as a miss before listing the disk.
     */
    public static DownloadSongInfo getRemoteSongInfo(long mid, int quality)
    {
        try
        {
            return LocalConnection.getInstance().getRemoteInterface().getCacheItem(mid, quality);
        }
        catch (Exception localException)
        {
        }
        return null;
    }
    
    /**
     * Checks for a song saved as "<song dir><name>-<artist>[-<mid>].aac". Name and artist pass
     * through getSafeFileName, and the id is added only when positive: name A, artist B, id 42
     * gives "A-B-42.aac". On a hit, the music's filePath is set as a side effect, and the bitrate
     * is reported as LOW_BITRATE rather than read from the file.
     */
    public static DownloadSongInfo getSongInfoForMusic(Music music)
    {
        StringBuilder localStringBuilder = new StringBuilder(KwDirs.getDir(KwDirs.SONG));
        localStringBuilder.append(KwFileUtils.getSafeFileName(music.getName()));
        localStringBuilder.append('-');
        localStringBuilder.append(KwFileUtils.getSafeFileName(music.getArtist()));
        if (music.getMid() > 0)
        {
            localStringBuilder.append('-');
            localStringBuilder.append(music.getMid());
        }
        localStringBuilder.append(".aac");
        String filePath = localStringBuilder.toString();
        if (KwFileUtils.fileExists(filePath))
        {
            DownloadSongInfo info = new DownloadSongInfo();
            info.filePath = filePath;
            info.bitrate = BitrateHelper.LOW_BITRATE;
            music.filePath = filePath;
            return info;
        }
        return null;
    }
    
    public static void removeRemoteItem(long mid)
    {
        try
        {
            LocalConnection.getInstance().getRemoteInterface().removeCacheItem(mid);
        }
        catch (Exception localException)
        {
            
        }
        
    }
    
    /**
     * Info file layout is the download type's ordinal, then the value, each written with
     * IOUtils.writeNumber; readDownType reads the first and readIntFromFile the second. The stream
     * is closed in finally even if a write fails. An IOException or a null file only trips a debug
     * assertion, and the caller is not told.
     */
    private static void writeInfo(File paramFile, DownloadProxy.DownType paramDownType, int paramInt)
    {
        if (paramFile == null)
        {
            KwDebug.classicAssert(false);
            return;
        }
        try
        {
            FileOutputStream localFileOutputStream = new FileOutputStream(paramFile);
            try
            {
                IOUtils.writeNumber(localFileOutputStream, paramDownType.ordinal());
                IOUtils.writeNumber(localFileOutputStream, paramInt);
            }
            finally
            {
                localFileOutputStream.close();
            }
            return;
        }
        catch (IOException localIOException)
        {
            KwDebug.classicAssert(false, localIOException);
        }
    }
    
    /**
     * Deletes the info file paired with the path. findInfoFile has already deleted it if the data
     * file is missing, and then nothing more happens here.
     */
    public static void deleteInfoFile(String path)
    {
        File infoFile = findInfoFile(path);
        if (infoFile != null)
            infoFile.delete();
    }
    
    /**
     * Returns the second dot-separated field of the file name as an int: "5.128.aac.abc.dat" gives
     * 128. No second field, an empty first or second field, or a non-numeric value gives 0, which
     * the finders treat as the lowest bitrate.
     */
    public static int parseBitrateFromName(String fileName)
    {
        String baseName = KwFileUtils.getFileName(fileName);
        int index = baseName.indexOf(".");
        if (index <= 0)
            return 0;
        baseName = baseName.substring(index + 1);
        index = baseName.indexOf(".");
        if (index <= 0)
            return 0;
        baseName = baseName.substring(0, index);
        try
        {
            return Integer.parseInt(baseName);
        }
        catch (Exception e)
        {
            return 0;
        }
    }
    
    /**
     * Returns the third dot-separated field: "5.128.offline.song" gives "offline" and
     * "5.128.aac.abc.dat" gives "aac". Returns null when any of the first three fields is empty or
     * no dot follows the third.
     */
    public static String parseQualityFromName(String fileName)
    {
        String baseName = KwFileUtils.getFileName(fileName);
        int index = baseName.indexOf(".");
        if (index <= 0)
            return null;
        baseName = baseName.substring(index + 1);
        index = baseName.indexOf(".");
        if (index <= 0)
            return null;
        baseName = baseName.substring(index + 1);
        index = baseName.indexOf(".");
        if (index <= 0)
            return null;
        return baseName.substring(0, index);
    }
    
    public static boolean isAutoDownFile(String fileName)
    {
        if (TextUtils.isEmpty(fileName))
            return false;
        String s = parseQualityFromName(fileName);
        if ((!TextUtils.isEmpty(s)) && (s.equals("autodown")))
            return true;
        return false;
    }
    
    public static boolean isOfflineFile(String fileName)
    {
        if (TextUtils.isEmpty(fileName))
            return false;
        String s = parseQualityFromName(fileName);
        if ((!TextUtils.isEmpty(s)) && (s.equals("offline")))
            return true;
        return false;
    }
    
    /**
     * True when the third field is autodown or offline; removeCacheFile uses this to keep such
     * song files.
     */
    public static boolean isAutoOrOfflineFile(String fileName)
    {
        if (TextUtils.isEmpty(fileName))
            return false;
        String s = parseQualityFromName(fileName);
        if ((!TextUtils.isEmpty(s)) && ((s.equals("autodown")) || (s.equals("offline"))))
            return true;
        return false;
    }
}
