package cn.zenrevik.player.database.entity;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts songs to and from the download table's rows, and the "music" table's rows to songs.
 * The two download directions copy the same fields, so a round trip keeps a song as it was.
 */
public final class EntityConvert {

    private EntityConvert() {
    }

    /** A song of the "music" table (favourites, history). */
    public static Music convertToMusic(LocalMusicEntity entity) {
        return MusicEntityMapper.toMusicFromLocal(entity);
    }

    public static Music toMusic(DownloadEntity entity) {
        Music music = new Music();
        music.setStorageId(entity.getStorageId());
        music.setUserid(entity.getUserid());
        music.setMid(entity.getMid());
        music.setName(entity.getName());
        music.setArtist(entity.getArtist());
        music.setArtistId(entity.getArtistId());
        music.setAlbum(entity.getAlbum());
        // Narrowed to int: only album ids within int range come back unchanged.
        music.setAid((int) entity.getAid());
        // nullToEmpty keeps null away from the parser: a NULL RESOURCE column arrives as an empty
        // string.
        music.parseResourceStringFromDatabase(StringUtils.nullToEmpty(entity.getResourceString()));
        music.setDownSize(entity.getDownSize());
        music.setFilePath(entity.getFilePath());
        music.setFileFormat(entity.getFileFormat());
        music.setFileSize(entity.getFileSize());
        music.setAlbumPic(entity.getAlbumPic());
        music.setCreateDate(entity.getCreateDate());
        music.setDuration(entity.getDuration());
        // A finished row's file is on the device.
        if (entity.getDownSize() > 0 && entity.getDownSize() == entity.getFileSize()) {
            music.setLocalFileState(1);
        }
        return music;
    }

    /** The row of a song; a song that has no storage id yet gives a row without id (an insert). */
    public static DownloadEntity toDownloadEntity(Music music) {
        DownloadEntity entity = new DownloadEntity();
        // setStorageId turns a null or non-positive id into null, so the DAO inserts a new row
        // instead of updating.
        entity.setStorageId(music.getStorageId());
        entity.setUserid(music.getUserid());
        entity.setMid(music.getMid());
        entity.setName(music.getName());
        entity.setArtist(music.getArtist());
        entity.setArtistId(music.getArtistId());
        entity.setAlbum(music.getAlbum());
        entity.setAid(music.getAid());
        entity.setResourceString(music.getResourceStringForDatabase());
        // downSize, filePath and fileFormat are read from Music's fields directly rather than
        // through getters.
        entity.setDownSize(music.downSize);
        entity.setFilePath(music.filePath);
        entity.setFileFormat(music.fileFormat);
        entity.setFileSize(music.getFileSize());
        entity.setAlbumPic(music.getAlbumPic());
        entity.setCreateDate(music.getCreateDate());
        entity.setDuration(music.getDuration());
        return entity;
    }

    public static List<DownloadEntity> toDownloadEntities(List<Music> musics) {
        List<DownloadEntity> entities = new ArrayList<DownloadEntity>();
        if (musics == null) {
            return entities;
        }
        for (Music music : musics) {
            entities.add(toDownloadEntity(music));
        }
        return entities;
    }
}
