/*
 * A play list built on MusicList that edits the inherited musicArray in place. Songs added through
 * allInsert and interCut are stored as the result of clone() with the current time as their create
 * date. The list-taking constructors add the given songs directly, without cloning. Lookups return
 * a position by realHashCode or by mid, and moveCurPlayNext moves one entry and returns where it
 * ended up.
 */
package cn.zenrevik.player.modulemgr.temporary;

import cn.zenrevik.player.bean.ListType;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

public class PlayList extends MusicList {
    private static final long serialVersionUID = 3761567357540145628L;

    public PlayList( ListType type) {
        super(type, type.getTypeName());
    }

    /**
     * With no type given, the list is typed as LIST_RECENTLY_PLAY.
     */
    public PlayList(List<Music> curList) {
        super(ListType.LIST_RECENTLY_PLAY,ListType.LIST_RECENTLY_PLAY.getTypeName());
        // 先插入，
        musicArray.addAll(curList);
    }

    public PlayList(List<Music> curList,ListType type) {
        super(type,type.getTypeName());
        // 先插入，
        musicArray.addAll(curList);
    }

    public void allInsert( List<Music> curList, boolean onlyCanPlay) {
        ArrayList<Music> canPlayNewList = getMusicClone(curList, onlyCanPlay);
        musicArray.addAll(canPlayNewList);
    }

    public void allClear() {
        musicArray.clear();
    }

    @Override
    public void setListPath(String listPath) {
        this.listPath = listPath;
    }

    @Override
    public void setRadioId(long radioId) {
        this.radioId = radioId;
    }

    /**
     * The entries that are this song take its new information.
     */
    @Override
    public void MusicInfoBeModify(Music music) {
        if (music == null) {
            return;
        }
        // Every entry equal to the song is replaced, each with its own clone. If clone() returns
        // null, that entry is left unchanged.
        for (int i = 0; i < musicArray.size(); i++) {
            if (musicArray.get(i).equals(music)) {
                Music copy = music.clone();
                if (copy != null) {
                    musicArray.set(i, copy);
                }
            }
        }
    }

    public void clearInterCutHashCode(Music music) {
        if (music == null)
            return;
        music.realHashCode();
    }

    @Override
    public List<Music> delSingleMusic(int index){
        if(index >= 0 && index < musicArray.size()){
            musicArray.remove(index);
        }
        return musicArray;
    }


    /**
     * Filter example: with onlyCanPlay false, every song whose vaild() is true is kept. With
     * onlyCanPlay true, a valid song marked as pay-to-play is dropped.
     */
    private ArrayList<Music> getMusicClone(List<Music> curList, boolean onlyCanPlay) {
        ArrayList<Music> canPlayNewList = new ArrayList<>(curList.size());
        for (Music music : curList) {
            if (music.vaild()
                    && (!onlyCanPlay || (music.isCopyRight() && !music.isPayPlay()))) {
                // 先克隆一份
                Music clone = music.clone();
                clone.setCreateDate(System.currentTimeMillis());
                canPlayNewList.add(clone);
            }
        }

        return canPlayNewList;
    }

    /**
     * Removes every entry, the same as allClear.
     */
    public void clearExculdeInterCut() {
        musicArray.clear();
    }

    /**
     * 用插队的方式来播放，
     * @param position 预计插队的位置，
     * @param music 插队的歌曲；
     */
    public void interCut( int position, Music music) {
        if (music == null) {
            LogUtil2.debugAssert(false, "TemporaryPlayListManager [interCut] music is null");
            return;
        }
        Music mMusic = music.clone();
        int mSize= musicArray.size();
        // A null clone means nothing is inserted.
        if(mMusic != null) {
            mMusic.setCreateDate(System.currentTimeMillis());
            // Position 0 appends rather than prepends. For example, with 3 songs, position 0 puts
            // the clone at index 3, the same as position 3. Other positions are not range-checked
            // here.
            if (position == 0 || position == mSize) {
                musicArray.add(mMusic);
            } else {
                musicArray.add(position, mMusic);
            }
        }

    }

    /**
     * 用插队的方式来播放，
     * @param position 预计插队的位置，
     * @param music 插队的歌曲；
     */
    public void interCut( int position, List<Music> music) {
        if (music == null || music.size() == 0) {
            LogUtil2.debugAssert(false, "TemporaryPlayListManager [interCut] music is null");
            return;
        }
        int mListSize=music.size();
        List<Music> mList=new ArrayList<>(mListSize);
        // Songs whose clone is null are skipped. The others keep their order and are inserted as
        // one block, with the same position rule as the single-song interCut.
        for(int i=0;i<mListSize;i++){
            Music mMusic =music.get(i).clone();
            if(mMusic != null){
                mMusic.setCreateDate(System.currentTimeMillis());
                mList.add(mMusic);
            }
        }
        int mSize= musicArray.size();
        if(!mList.isEmpty()) {
            if (position == 0 || position == mSize) {
                musicArray.addAll(mList);
            } else {
                musicArray.addAll(position, mList);
            }
        }

    }




    /**
     * Returns the first index whose realHashCode matches, or -1 if none does. id is unboxed for
     * the comparison, so it must not be null.
     */
    public int getMusicPos(Integer id){
        int mSize= musicArray.size();
        for(int i=0;i<mSize;i++){
            if(musicArray.get(i).realHashCode() == id){
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first index whose mid equals id, or -1 if none does.
     */
    public int getMusicPosById(long id){
        int mSize= musicArray.size();
        for(int i=0;i<mSize;i++){
            if(musicArray.get(i).getMid() == id){
                return i;
            }
        }
        return -1;
    }

    /**
     * from must lie in [0, size) and to in [0, size]; otherwise the method returns -1. The return
     * value is the moved song's final index.
     */
    public int moveCurPlayNext(int from, int to){
        if(from > -1 && to > -1 && from < musicArray.size() && to <= musicArray.size()){
            Music mMusic;
            // Equal positions leave the list untouched and return to.
            if(from == to) {
               //位置相同不做处理
            } else if (from < to) {
                mMusic = musicArray.remove(from);
                // Removing from shifts the later entries left by one, so to moves down with them.
                // Example: with size 5, from 1 and to 3, the song is removed, to becomes 2, and it
                // is inserted at 2. The result is 2.
                to--;
                if(to < musicArray.size()){
                    if(to < 0){
                        to = 0;
                        musicArray.add(0, mMusic);
                    } else {
                        musicArray.add(to, mMusic);
                    }
                } else {
                    musicArray.add(mMusic);
                    to = musicArray.size() - 1;
                }
            } else {
                // When moving earlier, the removal does not shift index to. Example: from 3 and to
                // 1 inserts at 1 and returns 1.
                mMusic = musicArray.remove(from);
                if(to < musicArray.size()){
                    if(to < 0){
                        to = 0;
                        musicArray.add(0, mMusic);
                    } else {
                        musicArray.add(to, mMusic);
                    }
                } else {
                    musicArray.add(mMusic);
                    to = musicArray.size() - 1;
                }
            }

            return to;

        }

        return -1;

    }

}
