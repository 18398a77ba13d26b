/*
 * Keeps two separate keyword histories, one for make search and one for find search. Each is a
 * text file in the history directory with one keyword per line, newest first and capped at six
 * entries. Every add reads the file, reorders the list and rewrites the file whole.
 */
package cn.zenrevik.boom.ui.make.utils;

import cn.zenrevik.player.util.DensityUtils;
import cn.zenrevik.player.util.KwDirs;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryUtils {

    private static final String MAKE_SERACH_HISTORY_FILE_NAME = "make_search.history";
    private static final String FIND_SERACH_HISTORY_FILE_NAME = "find_search.history";

    public static List<String> getMakeSearchHistory() {
        return readHistory(MAKE_SERACH_HISTORY_FILE_NAME);
    }

    public static boolean addMakeSearchHistory(String keyword) {
        return saveHistory(MAKE_SERACH_HISTORY_FILE_NAME, keyword);
    }

    public static void clearMakeSearchHistory() {
        deleteHistory(MAKE_SERACH_HISTORY_FILE_NAME);
    }

    public static List<String> getFindSearchHistory() {
        return readHistory(FIND_SERACH_HISTORY_FILE_NAME);
    }

    public static boolean addFindSearchHistory(String keyword) {
        return saveHistory(FIND_SERACH_HISTORY_FILE_NAME, keyword);
    }

    public static void clearFindSearchHistory() {
        deleteHistory(FIND_SERACH_HISTORY_FILE_NAME);
    }

    private static List<String> readHistory(String name) {
        // The file path is the directory string with the name appended directly; a null result is
        // treated as an empty history.
        List<String> keywords = FileIOUtils.readFile2List(DensityUtils.getDirectory(KwDirs.HISTORY) + name);
        if (keywords == null) {
            keywords = new ArrayList<>(6);
        }
        if (keywords.size() > 6) {
            // Lines beyond six are ignored; subList returns a view backed by the list that was
            // read.
            return keywords.subList(0, 6);
        }
        return keywords;
    }

    private static boolean saveHistory(String name, String keyword) {
        List<String> history = readHistory(name);
        // Move-to-front: [a,b,c,d,e,f] plus c becomes [c,a,b,d,e,f]; plus g first drops f and
        // becomes [g,a,b,c,d,e].
        if (history.contains(keyword)) {
            history.remove(keyword);
        }
        if (history.size() >= 6) {
            history.remove(history.size() - 1);
        }
        history.add(0, keyword);
        int size = Math.min(6, history.size());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            // Each entry is written with a trailing CRLF, one keyword per line.
            sb.append(history.get(i)).append("\r\n");
        }
        FileIOUtils.writeFileFromString(DensityUtils.getDirectory(KwDirs.HISTORY) + name, sb.toString());
        // Returns true whatever the write result.
        return true;
    }

    private static void deleteHistory(String name) {
        FileUtils.delete(DensityUtils.getDirectory(KwDirs.HISTORY) + name);
    }

}
