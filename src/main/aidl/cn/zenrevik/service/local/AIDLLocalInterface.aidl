// The app-side service's second binder interface (AIDLLocalInterfaceImpl), used by the player
// service through LocalConnection: config, download records, the song cache index and a few
// account and state queries.
package cn.zenrevik.service.local;

import cn.zenrevik.service.remote.downloader.DownloadSongInfo;

interface AIDLLocalInterface {
    void disconnectRemote();

    // config
    boolean getBooleanConfig(String page, String key, boolean defaultValue);
    boolean getBooleanConfigWithDefault(String page, String key, boolean defaultValue, boolean sync);
    String getStringConfig(String page, String key, String defaultValue);
    boolean getStringConfigWithDefault(String page, String key, String defaultValue, boolean sync);
    int getIntConfig(String page, String key, int defaultValue);
    boolean getIntConfigWithDefault(String page, String key, int defaultValue, boolean sync);
    long getLongConfig(String page, String key, long defaultValue);
    boolean getLongConfigWithDefault(String page, String key, long defaultValue, boolean sync);
    float getFloatConfig(String page, String key, float defaultValue);
    boolean getFloatConfigWithDefault(String page, String key, float defaultValue, boolean sync);

    // download records
    void setDownloadPath(long id, int quality, String value);
    void setDownloadState(long id, int quality, String value);
    DownloadSongInfo getDownloadSongInfo(long id, int quality);
    DownloadSongInfo getDownloadInfo(long id, int quality);
    int getDownloadState(long id, int quality);
    boolean canDownload(long searchId);
    void cancelDownload(long id);
    void removeDownload(long id);
    int getDownloadProgress(long id, int quality);
    boolean isNetworkConnected(long taskId, int quality);

    // state and account
    int getPlayState();
    String getSessionToken();
    boolean isBusy();
    boolean isDownloadComplete(long searchId);
    boolean isOffline();
    boolean isVip();

    // called by the player service before each play request
    void beforePlay();

    // song cache index (DownCacheMgr): the cached file of a song id at a quality
    void addCacheItem(long mid, int quality, String filePath);
    void updateCacheItem(long mid, int quality, String filePath);
    DownloadSongInfo getCacheItem(long mid, int quality);
    void removeCacheItem(long mid);
}
