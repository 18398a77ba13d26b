// The app-side service (LocalService) as the player service uses it through
// LocalServiceConnection; LocalServiceDelegate implements it: settings through ConfigFacade,
// download records through LocalDownloadBridge.
package cn.zenrevik.service.local;

import cn.zenrevik.service.remote.downloader.DownloadSongInfo;

interface ILocalService {
    void reset();

    // settings
    boolean setBooleanSetting(String section, String key, boolean defValue);
    boolean setBooleanSettingWithFlag(String section, String key, boolean value, boolean flag);
    String getStringSetting(String section, String key, String defValue);
    boolean setStringSetting(String section, String key, String value, boolean flag);
    int getIntSetting(String section, String key, int defValue);
    boolean setIntSetting(String section, String key, int value, boolean flag);
    long getLongSetting(String section, String key, long defValue);
    boolean setLongSetting(String section, String key, long value, boolean flag);
    float getFloatSetting(String section, String key, float defValue);
    boolean setFloatSetting(String section, String key, float value, boolean flag);

    // state
    boolean isRunning();
    boolean isPaused();
    boolean isIdle();

    // download tasks and records
    int getTaskCount();
    boolean hasTask(long sid);
    void cancelTask(long sid);
    void resumeTask(long sid);
    boolean isTaskStarted(long sid);
    boolean isTaskFinished(long sid, int flag);
    int getTaskProgress(long sid, int flag);
    int getTaskStatus(long sid, int flag);
    String getDownloadDir();
    void setSongPath(long sid, int quality, String path);
    void setSongName(long sid, int quality, String name);
    DownloadSongInfo getDownloadInfo(long sid, int flag);
    DownloadSongInfo getSongInfo(long sid, int flag);
    void startDownload(long sid, int bitrate, String path);
    void updateDownload(long sid, int bitrate, String key);
    void removeDownload(long sid);

    // whether the song (its rid and encryption type) may be played (PlayManager.play)
    boolean canPlay(long mid, int encryptType);
}
