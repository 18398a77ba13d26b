/*
 * Keeps up to six search words in one file under the history directory, one per line, most recent
 * first. getSearchHistory reads the file and caps the list at six. addSearchHistory builds on that
 * list, puts the word at the front and rewrites the whole file. clearSearchHistory deletes the
 * file.
 */
package cn.zenrevik.boom.ui.make.utils;

import cn.zenrevik.player.util.KwDirs;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryKeyUtils {


    /**
     * 获取搜索历史记录
     */
    public static List<String> getSearchHistory() {
        List<String> keys = FileIOUtils.readFile2List(KwDirs.getDir(KwDirs.HISTORY) + "search.history");
        // A missing or unreadable file yields an empty list, so callers never get null.
        if (keys == null) {
            keys = new ArrayList<>(6);
        }
        if (keys.size() > 6) {
            return keys.subList(0, 6);
        }
        return keys;
    }


    /**
     * 增加历史查询信息，最多为6条
     */
    public static boolean addSearchHistory(String word) {
        List<String> history = getSearchHistory();
        // A repeated word is removed first, so it moves to the front rather than appearing twice.
        if (history.contains(word)) {
            history.remove(word);
        }
        // Dropping the oldest entry before inserting keeps the file at six lines at most.
        if (history.size() >= 6) {
            history.remove(history.size() - 1);
        }
        history.add(0, word);
        int len = Math.min(6, history.size());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(history.get(i));
            sb.append("\r\n");
        }
        FileIOUtils.writeFileFromString(KwDirs.getDir(KwDirs.HISTORY) + "search.history", sb.toString());
        return true;
    }


    /**
     * 清空
     */
    public static void clearSearchHistory() {
        FileUtils.delete(KwDirs.getDir(KwDirs.HISTORY) + "search.history");
    }

}
