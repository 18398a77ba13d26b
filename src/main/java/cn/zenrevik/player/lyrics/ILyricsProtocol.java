/*
 * The two parse methods take an answer's raw bytes and report success. The is- methods tell which
 * kind of answer this is, and the getters give the lyrics info or the list items.
 */
package cn.zenrevik.player.lyrics;

import java.util.List;

/**
 * Reading of the lyrics service's answers: a content answer (the lyrics text) or a list answer
 * (the lyrics found for a name and artist).
 */
public interface ILyricsProtocol {

    boolean parseResponse(byte[] response);

    boolean parseListResponse(byte[] response);

    boolean isContentProtocol();

    boolean isListProtocol();

    LyricsDefine.LyricsInfo getLyricsInfo();

    List<LyricsDefine.LyricsListItem> getListItems();
}
