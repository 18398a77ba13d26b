/*
 * Carries a search answer as Gson fills it from the server's JSON: status and message sit beside
 * one page of results in Data. Callers check isSuccess before calling getData, then read the list
 * for their kind of search.
 */
package cn.zenrevik.boom.http.bean.music;

import java.util.List;

/**
 * Answer of the song, artist and album searches, taken as it is (not unwrapped):
 * {"status": 200, "msg": "...", "data": {"total": n, "musiclist": [...], "artistlist": [...],
 * "albumlist": [...]}}, where the list of the kind searched for (T) is filled.
 */
public class BaseSearchHttpResult<T> {

    private int status;
    private String msg;
    private Data data;

    /**
     * True only for status 200 with a data object present, so a 200 answer without data counts as
     * a failure and getData is non-null whenever this is true.
     */
    public boolean isSuccess() {
        return status == 200 && data != null;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /** One page of search results and the total number found. */
    public static class Data {

        private int total;
        /**
         * Gson leaves a list that is absent from the JSON as null, so the lists of the kinds not
         * searched for may be null rather than empty.
         */
        private List<SearchMusicBean> musiclist;
        private List<SearchArtistBean> artistlist;
        private List<SearchAlbumBean> albumlist;

        public int getTotal() {
            return total;
        }

        public List<SearchMusicBean> getMusiclist() {
            return musiclist;
        }

        public List<SearchArtistBean> getArtistlist() {
            return artistlist;
        }

        public List<SearchAlbumBean> getAlbumlist() {
            return albumlist;
        }
    }
}
