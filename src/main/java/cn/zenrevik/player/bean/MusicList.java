/*
 * Models an abstract, ordered collection of Music entries that subclasses specialise per ListType.
 * A MyArrayList backing store, musicArray, holds the entries, and every query method scans it in
 * index order. Search and copy methods return fresh ArrayLists, while delSingleMusic returns the
 * backing list itself. The class also carries list metadata: title, name, showName, picture paths,
 * radio id and the wifi-download flag. clone and allInsert each store their own Music clones, so
 * the entries they hold are not the caller's instances.
 */
package cn.zenrevik.player.bean;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import cn.zenrevik.player.util.ErrorReporter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class MusicList implements Serializable, Cloneable,Iterable<Music>{

	private static final long serialVersionUID = 9011623045196001885L;

	/**
	 * Backing store for the entries. A constructor creates it, and clone replaces it in the copy;
	 * all reads, searches and removals go through it.
	 */
	protected MyArrayList musicArray;

	/**
	 * Index of the current entry, or NOT_CUR_ID (-1) when none is set; nothing here checks it
	 * against size().
	 */
	public int curId = NOT_CUR_ID;
	public String imagePath,imageBackupPath;
	
    /**
     * Fails through ErrorReporter.require when given LIST_ERROR_TYPE. Field initialisers run
     * before this body, so wifiDownFlag is already WIFIDOWNFLAG_UNUSE here.
     */
    public MusicList(ListType type) {
        ErrorReporter.require(type != ListType.LIST_ERROR_TYPE);
        this.type = type;
		musicArray = new MyArrayList();

        // Favourites and user-created lists switch from "unused" to "closed", so isUseWifiDown
        // becomes true for them and isWifiDownOpened stays false; every other type keeps
        // WIFIDOWNFLAG_UNUSE.
        if(type == ListType.LIST_MY_FAVORITE)
            wifiDownFlag = WIFIDOWNFLAG_CLOSE;
		else if(type== ListType.LIST_USER_CREATE) {
            wifiDownFlag = WIFIDOWNFLAG_CLOSE;
        }
	}


	public int getCurId(){
		return curId;
	}

	public void setCurId(int curId){
		this.curId = curId;
	}

	protected String picturePath;
	protected String title;
	protected String name;
	protected String showName;
	private String pic;
	private String desc;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * The name must be non-empty (checked through ErrorReporter.require), and showName starts as
	 * the same string.
	 */
	public MusicList(ListType type, String name) {
		this(type);
		ErrorReporter.require(!TextUtils.isEmpty(name));
		this.name = name;
		this.showName = this.name;
	}

	protected String extendFlag;

	public String getExtendFlag() {
		return extendFlag;
	}

	public void setExtendFlag(String extendFlag) {
		this.extendFlag = extendFlag;
	}

	private static final int NOT_CUR_ID = -1;

	/**
	 * The three states of wifiDownFlag: UNUSE means the feature does not apply, CLOSE means it
	 * applies but is off, and OPEN means it is on.
	 */
	protected static final int WIFIDOWNFLAG_UNUSE = 0;
	protected static final int WIFIDOWNFLAG_CLOSE = 1;
	protected static final int WIFIDOWNFLAG_OPEN = 2;

	protected int wifiDownFlag = WIFIDOWNFLAG_UNUSE;

	public boolean isUseWifiDown() {
		return wifiDownFlag != WIFIDOWNFLAG_UNUSE;
	}

	public boolean isWifiDownOpened() {
		return wifiDownFlag == WIFIDOWNFLAG_OPEN;
	}

    public abstract void MusicInfoBeModify(Music music);
	
	protected final ListType type;
	
	protected String listPath;
	protected long radioId;
	protected String radioPsrc;


	/**
	 * A null name reads back as "", so callers can call String methods on the result without a
	 * null check.
	 */
	public String getName() {
		return name == null ? "" : name;
	}

	public String getShowName() {
		return showName == null ? "" : showName;
	}

	public ListType getType() {
		return type;
	}

	public String getPicturePath() {
		return picturePath;
	}	
	
	public String getListPath() {
		return listPath;
	}
	public long getRadioId() {
		return radioId;
	}	
	
	public String getRadioPsrc() {
		return radioPsrc;
	}

	public abstract void setRadioId(long radioID);

    public void setRadioPsrc(String radioPsrc) {
        this.radioPsrc = radioPsrc;
    }

    public abstract void setListPath(String listPath);

	@Override
	public MusicList clone() {
		try {
			MusicList musicList = (MusicList) super.clone();
			musicList.musicArray  = new MyArrayList();
			for (Music m : this.musicArray) {
				musicList.musicArray.add(m.clone());
			}
			return musicList;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Callback for search(MusicSearcher): return true to keep the given entry in the result.
	 */
	public interface MusicSearcher {
		boolean hit(Music music);
	}

	public class MyArrayList extends ArrayList<Music> {
		private static final long serialVersionUID = 1L;

		protected MyArrayList() {
			super();
		}

		/**
		 * Makes ArrayList's protected removeRange callable; it removes the entries from fromIndex
		 * inclusive to toIndex exclusive.
		 */
		public void removeRangeEx(int fromIndex, int toIndex) {
			super.removeRange(fromIndex, toIndex);
		}
	}

	public int size() {
		return musicArray.size();
	}

	public boolean isEmpty() {
		return musicArray.isEmpty();
	}

	/**
	 * Out-of-range indexes give null instead of an exception; for example, with 3 entries both
	 * get(3) and get(-1) return null.
	 */
	public Music get(int index) {
		return (musicArray.size() == 0 || index < 0 || index >= musicArray.size()) ? null : musicArray.get(index);
	}

	public boolean contains(Music music) {
		return musicArray.contains(music);
	}

	public int indexOf(Music music) {
		return musicArray.indexOf(music);
	}

	/**
	 * Scans forward from startPostion using Music.equals. The start must not be negative, because
	 * get(position) would throw; a start at or past size() returns -1.
	 */
	public int indexOf(Music music, int startPostion) {
		int position = startPostion;
		while (position < musicArray.size()) {
			if (musicArray.get(position).equals(music))
				return position;
			position++;
		}
		return -1;
	}


	public int indexOfPath(Music music) {
		return indexOfPath(music, 0);
	}

	/**
	 * A null music, a negative start or a start past size() is reported through
	 * ErrorReporter.require(false) and returns -1. A start equal to size() is allowed and simply
	 * finds nothing. Matching uses equalsPath rather than equals.
	 */
	public int indexOfPath(Music music, int startPostion) {
		if (music == null || startPostion < 0 || startPostion > musicArray.size()) {
			ErrorReporter.require(false);
			return -1;
		}
		int position = startPostion;
		while (position < musicArray.size()) {
			if (musicArray.get(position).equalsPath(music))
				return position;
			position++;
		}
		return -1;
	}

	public int indexOfEx(Music music) {
		return indexOfEx(music, 0);
	}

	/**
	 * Same bounds rules as indexOfPath, but entries are matched with equalsEx.
	 */
	public int indexOfEx(Music music, int startPostion) {
		if (music == null || startPostion < 0 || startPostion > musicArray.size()) {
			ErrorReporter.require(false);
			return -1;
		}
		int position = startPostion;
		while (position < musicArray.size()) {
			if (musicArray.get(position).equalsEx(music))
				return position;
			position++;
		}
		return -1;
	}

	/**
	 * 返回列表中rid的歌曲在列表中第一次出现的位置
	 * @param rid
	 * @return 若不存在，返回-1, 存在，返回索引
	 */
	public int findRid(long rid) {
		return findRid(rid, 0);
	}

	/**
	 * 从startPosition位置开始，返回列表中rid的歌曲在列表中第一次出现的位置
	 * @param rid
     * @param startPosition 开始的位置
	 * @return 若不存在，返回-1, 存在，返回索引
	 */
	public int findRid(long rid, int startPosition) {
		// Matches on the entry's getMid() value against rid, with no lower-bound check on
		// startPosition.
		int position = startPosition;
		while (position < musicArray.size()) {
			if (musicArray.get(position).getMid() == rid)
				return position;
			position++;
		}
		return -1;
	}

	@Override
	public Iterator<Music> iterator() {
		return musicArray.iterator();
	}

	public void trimToSize() {
		musicArray.trimToSize();
	}

	public List<Music> toList() {
		// Returns a detached copy, so changes to it do not affect this list.
		return new ArrayList<Music>(musicArray.subList(0, musicArray.size()));
	}

	public List<Music> subList(int fromIndex, int toIndex) {
		return new ArrayList<Music>(musicArray.subList(fromIndex, toIndex));
	}

	public Music[] toArray() {
		// The array is sized exactly to the list, so toArray fills it in place and no second array
		// is created.
		Music[] array = new Music[musicArray.size()];
		musicArray.toArray(array);
		return array;
	}

	@SuppressLint("DefaultLocale")
	public List<Music> search(String filter) {
		String s = filter == null ? "" : filter.toLowerCase();
		s = s.trim();
		if (TextUtils.isEmpty(s))
			return new ArrayList<Music>(musicArray);
		List<Music> result = new ArrayList<Music>();
		// The name is checked first and the artist only if the name misses, so each entry is added
		// at most once. For example, name "Hello" with artist "Jay Chou" matches "jay" through the
		// artist.
		for (Music music : musicArray) {
			String name = music.getName().toLowerCase();
			if (name.contains(s))
				result.add(music);
			else {
				String artist = music.getArtist().toLowerCase();
				if (artist.contains(s))
					result.add(music);
			}
		}
		return result;
	}

	public List<Music> search(MusicSearcher searcher) {
		ArrayList<Music> result = new ArrayList<Music>();
		for (Music music : musicArray) {
			if (searcher.hit(music))
				result.add(music);
		}
		return result;
	}

	public List<Music> preciseSearch(String filter) {
		// Unlike search, the filter is neither trimmed nor null-checked. A null filter matches
		// nothing, because equals(null) is false, and the loop stops at the first exact,
		// case-insensitive name match, so the result holds at most one entry.
		String s = filter;
		if (!TextUtils.isEmpty(s))
			s = s.toLowerCase();
		List<Music> result = new ArrayList<Music>();
		for (Music music : musicArray) {
			String name = music.getName().toLowerCase();
			if (name.equals(s)) {
				result.add(music);
				break;
			}
		}
		return result;
	}

	/**
	 * An out-of-range position removes nothing. The return value is the live backing list, so
	 * changes a caller makes to it change this MusicList.
	 */
	public List<Music> delSingleMusic(int position) {
		if (position >= 0 && position < musicArray.size())
			musicArray.remove(position);

		return musicArray;
	}

    /**
     * Appends, in order, the prepared clones from getMusicClone; entries that fail vaild() are
     * dropped and the caller's list is not modified.
     */
    public void allInsert(final List<Music> beInsertingList) {

        ArrayList<Music> realList = this.getMusicClone(beInsertingList);
        this.musicArray.addAll(realList);

    }

    /**
     * Each valid entry is cloned, its create date is set to the current time in milliseconds, and
     * its inter-cut flag is cleared, so inserted copies never carry that flag into this list.
     */
    private ArrayList<Music> getMusicClone(final List<Music> beInsertingList){
        ArrayList<Music> musicArray = new ArrayList<>(beInsertingList.size());
        for(Music music : beInsertingList) {
            if(music.vaild()) {
                Music m =music.clone();
                m.setCreateDate(System.currentTimeMillis());
                if(m.isInterCut()){
                    m.setInterCut(false);
                }
                musicArray.add(m);
            }
        }
        return musicArray;
    }

}
