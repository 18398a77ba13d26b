/*
 * Names web commands as plain string constants, one per action: opening the login page, importing
 * a song list, reading the clipboard, sending a playlist or task-finish link, and getting device
 * info.
 */
package cn.zenrevik.boom.ui.web;

public class WebCommands {
    /**
     * 跳转到登录页
     */
    public static  String gotoLoginPage = "goto_login_page";
    /**
     * 开启导入歌曲流程
     */
    public static String importSongList = "import_song_list";
    /**
     * 获取剪切板内容
     */
    public static String getClipboardContent = "get_clipboard_content";
    /**
     * 发送播放歌单链接
     */
    public static String sendPlaylistLink = "send_playlist_link";
    /**
     * 发送任务完成链接
     */
    public static String sendTaskFinishLink = "send_task_finish_link";
    /**
     * 获取设备信息
     */
    public static String controlGetDeviceInfo = "control_get_deviceinfo";


}
