/*
 * Holds an ordered song list inherited from MusicList, and records in mInterCutHashCodes the
 * realHashCode of each song inserted as an intercut. Insert methods add clones stamped with the
 * current time instead of the caller's songs, except allInsertEx. interCut flags and records its
 * copies, except a single song at position 0 or the first song of a batch at 0, while the
 * allInsert paths clear the flag on their copies. Lookups scan by realHashCode or by mid and
 * return the first match or -1. moveCurPlayNext moves one song and reports where it landed.
 * allClear empties the songs and the record together, but allClearEx and clearExculdeInterCut keep
 * the record.
 */
package cn.zenrevik.player.modulemgr.temporary;

import cn.zenrevik.player.bean.ListType;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.util.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 临时播放列表类
 */
public class TemporaryPlayList extends MusicList {

    private static final long serialVersionUID = 3761567357540145628L;

    /**
     * 记录插歌的music的hashcode序列
     */
    public List<Integer> mInterCutHashCodes = new ArrayList<Integer>();

    /**
     * Left empty, like setListPath and setRadioId, so these MusicList hooks do nothing for this
     * list.
     */
    @Override
    public void MusicInfoBeModify(Music music) {
    }

    @Override
    public void setListPath(String listPath) {
    }

    /**
     * 初始化当前列表
     */
    public TemporaryPlayList(ListType listType) {
        super(listType, listType.getTypeName());
    }

    @Override
    public void setRadioId(long id) {
    }

    /**
     * 复制并添加音乐列表歌曲
     *
     * @param again 是否只保留有版权且非付费的歌曲
     */
    public void allInsert(List<Music> music, boolean again) {
        ArrayList<Music> newList = getMusicClone(music, again);
        musicArray.addAll(newList);
    }

    /**
     * 复制并添加音乐列表歌曲,不过滤版权及付费歌曲
     */
    @Override
    public void allInsert(List<Music> music) {
        ArrayList<Music> newList = getMusicClone(music, false);
        musicArray.addAll(newList);
    }

    /**
     * 直接添加歌曲,不复制
     */
    public void allInsertEx(List<Music> music) {
        // The caller's objects go in as they are and keep their intercut flag and create date, so
        // later edits to them show in this list.
        musicArray.addAll(music);
    }

    public void allClear() {
        musicArray.clear();
        mInterCutHashCodes.clear();
    }

    /**
     * 只清空歌曲,保留插歌记录
     */
    public void allClearEx() {
        musicArray.clear();
    }

    /**
     * 清除InterCut标志
     */
    public void clearInterCutHashCode() {
        if (mInterCutHashCodes == null || mInterCutHashCodes.isEmpty()) {
            return;
        }
        // Each recorded hash unflags every song that carries it, and then the record is emptied.
        for (Integer hashcode : mInterCutHashCodes) {
            rmSingleMusicInterCutFlag(hashcode);
        }
        mInterCutHashCodes.clear();
    }

    /**
     * 按music清除InterCut标志
     */
    public void clearInterCutHashCode(Music music) {
        if (music == null) {
            return;
        }
        int hashcode = music.realHashCode();
        if (mInterCutHashCodes.contains(hashcode)) {
            music.setInterCut(false);
            mInterCutHashCodes.remove(Integer.valueOf(hashcode));
        }
    }

    /**
     * play是否存在插歌类型的music
     */
    public boolean hasInterCutMusic() {
        return mInterCutHashCodes != null && !mInterCutHashCodes.isEmpty();
    }

    @Override
    public List<Music> delSingleMusic(int pos) {
        // An index outside 0..size-1 is ignored. Either way the list's own song list is returned,
        // not a copy.
        if (pos < 0 || pos >= musicArray.size()) {
        } else {
            musicArray.remove(pos);
        }
        return musicArray;
    }

    /**
     * 复制有效歌曲，clone为true时只保留有版权且非付费的歌曲
     */
    private ArrayList<Music> getMusicClone(List<Music> musics, boolean clone) {
        ArrayList<Music> newList = new ArrayList<Music>(musics.size());
        for (Music music : musics) {
            if (!music.vaild() || (clone && (!music.isCopyRight() || music.isPayPlay()))) {
                continue;
            }
            Music item = music.clone();
            // Each copy gets a new create date and loses its intercut flag, so allInsert never
            // carries intercut marks in.
            item.setCreateDate(System.currentTimeMillis());
            if (item.isInterCut()) {
                item.setInterCut(false);
            }
            newList.add(item);
        }
        return newList;
    }

    public void clearExculdeInterCut() {
        musicArray.clear();
    }

    /**
     * 插入单首歌
     *
     * @param pos   插入位置，0或列表长度时追加到列表尾，非0时标记为插歌
     * @param music 插入的音乐
     * @see #interCut(int, List)
     */
    public void interCut(int pos, Music music) {
        if (music == null) {
            ErrorReporter.check(false, "TemporaryPlayListManager [interCut] music is null");
            return;
        }

        Music item = music.clone();
        int max = musicArray.size();

        if (item != null) {
            item.setCreateDate(System.currentTimeMillis());
            // Position 0 and the current size both append, so 0 does not mean the front. With
            // three songs: pos 0 puts an unflagged copy at index 3, pos 3 puts a flagged copy at
            // index 3, and pos 1 puts a flagged copy at index 1. Any other pos must lie within
            // 1..size-1.
            if (pos != 0) {
                item.setInterCut(true);
                mInterCutHashCodes.add(item.realHashCode());
            }
            if (pos == 0 || pos == max) {
                musicArray.add(item);
            } else {
                musicArray.add(pos, item);
            }
        }
    }

    /**
     * 插入多首歌
     *
     * @param pos   插入位置，0或列表长度时追加到列表尾
     * @param mList 插入音乐List
     * @see #interCut(int, Music)
     */
    public void interCut(int pos, List<Music> mList) {
        if (mList == null || mList.size() == 0) {
            ErrorReporter.check(false, "TemporaryPlayListManager [interCut] music is null");

            return;
        }

        int max2s = mList.size();
        List<Music> mItemList = new ArrayList<Music>(max2s);
        Music varItem;

        for (int i = 0; i < max2s; i++) {
            varItem = mList.get(i).clone();
            if (varItem != null) {
                varItem.setCreateDate(System.currentTimeMillis());
                mItemList.add(varItem);
                // Only the first song of a batch at position 0 stays unflagged. With pos 0 and
                // songs X,Y, both go to the end and only Y is flagged and recorded.
                if (!(pos == 0 && i == 0)) {
                    varItem.setInterCut(true);
                    mInterCutHashCodes.add(varItem.realHashCode());
                }
            }
        }

        int max = musicArray.size();
        // If every clone came back null, nothing is added.
        if (mItemList.isEmpty()) {
            return;
        } else if (pos == 0 || pos == max) {
            musicArray.addAll(mItemList);
        } else {
            musicArray.addAll(pos, mItemList);
        }
    }

    /**
     * 按hashcode找music的位置
     */
    public int getMusicPos(Integer hashcode) {
        int max = musicArray.size();
        for (int i = 0; i < max; i++) {
            if (musicArray.get(i).realHashCode() == hashcode.intValue()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 按ID值  找到第一个符合条件歌曲的位置
     */
    public int getMusicPosById(long musicId) {
        int max = musicArray.size();
        for (int i = 0; i < max; i++) {
            if (musicArray.get(i).getMid() == musicId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 删除音乐的插入标记
     */
    public void rmSingleMusicInterCutFlag(Integer hashcode) {
        // Unflags every song with this hash and leaves the record itself untouched.
        for (Music music : musicArray) {
            if (music.realHashCode() == hashcode.intValue()) {
                music.setInterCut(false);
            }
        }
    }

    /**
     * 获取插歌序列中最后一个music的hashcode
     *
     * @return 没找到返回-1
     */
    public int getLastInterCutMusicHashCode() {
        int max = mInterCutHashCodes.size();
        // -1 doubles as the not-found value.
        return max > 0 ? mInterCutHashCodes.get(max - 1) : -1;
    }

    /**
     * 移动当前播放的歌曲
     * <p>
     * 返回当前播放歌曲的新位置
     */
    public int moveCurPlayNext(int curpos, int toPos) {
        // curpos must be within 0..size-1 and toPos within 0..size, or -1 is returned with nothing
        // moved.
        if (curpos <= -1 || toPos <= -1 || curpos >= musicArray.size() || toPos > musicArray.size()) {
            return -1;
        }

        if (curpos == toPos) {
            return toPos;
        }

        // Removing first shifts later songs left, so toPos drops by one and the song lands just
        // before the one that was at toPos. [A,B,C,D] with curpos 0, toPos 3 gives [B,C,A,D] and
        // returns 2; toPos 4 appends and returns 3.
        if (curpos < toPos) {
            Music m = musicArray.remove(curpos);
            toPos--;
            if (toPos >= musicArray.size()) {
                musicArray.add(m);
                return musicArray.size() - 1;
            } else if (toPos < 0) {
                musicArray.add(0, m);
                return 0;
            } else {
                musicArray.add(toPos, m);
                return toPos;
            }
        } else {
            // Moving toward the front needs no shift. [A,B,C,D] with curpos 3, toPos 1 gives
            // [A,D,B,C] and returns 1.
            Music m = musicArray.remove(curpos);
            if (toPos >= musicArray.size()) {
                musicArray.add(m);
                return musicArray.size() - 1;
            } else if (toPos < 0) {
                musicArray.add(0, m);
                return 0;
            } else {
                musicArray.add(toPos, m);
                return toPos;
            }
        }
    }

}
