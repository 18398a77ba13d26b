/*
 * Converts between the in-memory Music and four storage entities: RecommendMusicEntity and
 * CachedMusicEntity, which mirror Music field for field, MusicEntity, whose columns hold Music
 * fields under other names, and LocalMusicEntity. Each to...Entity method copies a Music into a
 * fresh entity, each to...Entities method maps a list element by element, and each toMusicFrom...
 * method rebuilds a Music. The resource string is always written through
 * getResourceStringForDatabase and read through parseResourceStringFromDatabase, so each pair must
 * agree on which entity field carries it.
 */
package cn.zenrevik.player.database.entity;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.util.StringUtils;

import com.blankj.utilcode.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicEntityMapper {
    /**
     * storageId and tag are left unset, so the entity has no id of its own; extRecommend is copied
     * here and read back in toMusicFromRecommend.
     */
    public static RecommendMusicEntity toRecommendEntity(Music music) {
        RecommendMusicEntity entity = new RecommendMusicEntity();

        entity.setMid(music.getMid());
        entity.setUserid(music.getUserid());
        entity.setName(music.getName());
        entity.setArtist(music.getArtist());
        entity.setArtistId(music.artistId);
        entity.setAlbum(music.getAlbum());
        entity.setAid(music.getAid());
        entity.setDownSize(music.downSize);
        entity.setFilePath(music.filePath);
        entity.setFileFormat(music.fileFormat);
        entity.setFileSize(music.getFileSize());
        entity.setAlbumPic(music.getAlbumPic());
        entity.setCreateDate(music.getCreateDate());
        entity.setResourceString(music.getResourceStringForDatabase());
        entity.setExtRecommend(music.extRecommend);

        return entity;
    }

    /**
     * Same copy as toRecommendEntity without extRecommend; storageId, extRecommend and tag all
     * stay unset.
     */
    public static CachedMusicEntity toCachedEntity(Music music) {
        CachedMusicEntity entity = new CachedMusicEntity();

        entity.setMid(music.getMid());
        entity.setUserid(music.getUserid());
        entity.setName(music.getName());
        entity.setArtist(music.getArtist());
        entity.setArtistId(music.artistId);
        entity.setAlbum(music.getAlbum());
        entity.setAid(music.getAid());
        entity.setDownSize(music.downSize);
        entity.setFilePath(music.filePath);
        entity.setFileFormat(music.fileFormat);
        entity.setFileSize(music.getFileSize());
        entity.setAlbumPic(music.getAlbumPic());
        entity.setCreateDate(music.getCreateDate());
        entity.setResourceString(music.getResourceStringForDatabase());

        return entity;
    }

    /**
     * MusicEntity stores Music fields under shifted names: userid goes to artistId, artistId to
     * downsize, aid to albumId, downSize to fileSize, filePath to fileFormat, fileFormat to
     * resource, fileSize to createTime, albumPic to bkPicUrl and createDate to extra.
     * toMusicFromRecord reads the same columns back, so the two methods must change together.
     */
    public static MusicEntity toMusicRecordEntity(Music music) {
        MusicEntity entity = new MusicEntity();

        // A storage id of 0 or below is not copied, so setId is never called on the fresh entity
        // in that case.
        if (music.getStorageId() > 0) {
            entity.setId(music.getStorageId());
        }

        entity.setRid(music.getMid());
        entity.setArtistId(music.getUserid());
        entity.setName(music.getName());
        entity.setArtist(music.getArtist());
        entity.setDownsize(music.artistId);
        entity.setAlbum(music.getAlbum());
        entity.setAlbumId(music.getAid());
        entity.setFileSize(music.downSize);
        entity.setFileFormat(music.filePath);
        entity.setResource(music.fileFormat);
        entity.setCreateTime(music.getFileSize());
        entity.setBkPicUrl(music.getAlbumPic());
        entity.setExtra(music.getCreateDate());

        // filePath 字段中存放的是资源字符串
        entity.setFilePath(music.getResourceStringForDatabase());

        return entity;
    }

    public static List<RecommendMusicEntity> toRecommendEntities(List<Music> musics) {
        List<RecommendMusicEntity> entities = new ArrayList<>();

        // ObjectUtils.isEmpty is true for null as well as an empty list, so the result is never
        // null; otherwise one entity is added per Music in input order.
        if (ObjectUtils.isEmpty(musics)) {
            return entities;
        }

        for (Music music : musics) {
            entities.add(toRecommendEntity(music));
        }

        return entities;
    }

    public static List<CachedMusicEntity> toCachedEntities(List<Music> musics) {
        List<CachedMusicEntity> entities = new ArrayList<>();

        if (ObjectUtils.isEmpty(musics)) {
            return entities;
        }

        for (Music music : musics) {
            entities.add(toCachedEntity(music));
        }

        return entities;
    }

    public static List<MusicEntity> toMusicRecordEntities(List<Music> musics) {
        List<MusicEntity> entities = new ArrayList<>();

        if (ObjectUtils.isEmpty(musics)) {
            return entities;
        }

        for (Music music : musics) {
            entities.add(toMusicRecordEntity(music));
        }

        return entities;
    }

    public static Music toMusicFromRecommend(RecommendMusicEntity entity) {
        Music music = new Music();

        music.setStorageId(entity.getStorageId());
        music.setUserid(entity.getUserid());
        music.setMid(entity.getMid());
        music.setName(entity.getName());
        music.setArtist(entity.getArtist());
        music.setArtistId(entity.getArtistId());
        music.setAlbum(entity.getAlbum());
        // Music takes aid as an int, so the long is narrowed; a value above Integer.MAX_VALUE,
        // such as 2147483648, comes back as -2147483648.
        music.setAid((int) entity.getAid());
        music.setDownSize(entity.getDownSize());
        music.setFilePath(entity.getFilePath());
        music.setFileFormat(entity.getFileFormat());
        music.setFileSize(entity.getFileSize());
        music.setAlbumPic(entity.getAlbumPic());
        music.setCreateDate(entity.getCreateDate());
        // nullToEmpty guards the parse, so a row with no resource string is parsed as an empty
        // string rather than null.
        music.parseResourceStringFromDatabase(StringUtils.nullToEmpty(entity.getResourceString()));
        music.extRecommend = entity.getExtRecommend();

        return music;
    }

    public static Music toMusicFromCached(CachedMusicEntity entity) {
        Music music = new Music();

        music.setStorageId(entity.getStorageId());
        music.setUserid(entity.getUserid());
        music.setMid(entity.getMid());
        music.setName(entity.getName());
        music.setArtist(entity.getArtist());
        music.setArtistId(entity.getArtistId());
        music.setAlbum(entity.getAlbum());
        music.setAid((int) entity.getAid());
        music.setDownSize(entity.getDownSize());
        music.setFilePath(entity.getFilePath());
        music.setFileFormat(entity.getFileFormat());
        music.setFileSize(entity.getFileSize());
        music.setAlbumPic(entity.getAlbumPic());
        music.setCreateDate(entity.getCreateDate());
        music.parseResourceStringFromDatabase(StringUtils.nullToEmpty(entity.getResourceString()));

        return music;
    }

    public static Music toMusicFromRecord(MusicEntity entity) {
        Music music = new Music();

        // Storage id, mid and userid come from the id, rid and artistId columns, mirroring
        // toMusicRecordEntity.
        music.setStorageId(entity.getId());
        music.setMid(entity.getRid());
        music.setUserid(entity.getArtistId());

        music.setName(entity.getName());
        music.setArtist(entity.getArtist());
        music.setArtistId(entity.getDownsize());
        music.setAlbum(entity.getAlbum());
        music.setAid((int) entity.getAlbumId());
        music.setDownSize(entity.getFileSize());
        music.setFilePath(entity.getFileFormat());
        music.setFileSize(entity.getCreateTime());
        music.setFileFormat(entity.getResource());
        // filePath 字段中存放的是资源字符串
        music.parseResourceStringFromDatabase(entity.getFilePath());

        // An extra of 0 or below becomes System.currentTimeMillis(); any positive value, such as
        // 5, is kept as it is.
        music.setCreateDate(entity.getExtra() <= 0 ? System.currentTimeMillis() : entity.getExtra());
        music.setAlbumPic(entity.getBkPicUrl());

        return music;
    }

    /**
     * Sets no userid on the Music, and passes the resource string to
     * parseResourceStringFromDatabase without the null-to-empty step used on the recommend and
     * cached paths.
     */
    public static Music toMusicFromLocal(LocalMusicEntity entity) {
        Music music = new Music();

        music.setStorageId(entity.getStorageId());
        music.setMid(entity.getMid());
        music.setName(entity.getName());
        music.setArtist(entity.getArtist());
        music.setArtistId(entity.getArtistId());
        music.setAlbum(entity.getAlbum());
        music.setAid((int) entity.getAid());
        music.setDownSize(entity.getDownSize());
        music.setFilePath(entity.getFilePath());
        music.setFileSize(entity.getFileSize());
        music.setFileFormat(entity.getFileFormat());
        music.parseResourceStringFromDatabase(entity.getResourceString());
        // Same rule as toMusicFromRecord: a createDate of 0 or below is replaced by the current
        // time.
        music.setCreateDate(entity.getCreateDate() <= 0 ? System.currentTimeMillis() : entity.getCreateDate());
        music.setAlbumPic(entity.getAlbumPic());

        return music;
    }

    public static LocalMusicEntity toLocalMusicEntity(Music music) {
        LocalMusicEntity entity = new LocalMusicEntity();
        // LocalMusicEntity.setStorageId turns an id of 0 or below into null, so a Music without a
        // positive storage id yields an entity with no id.
        entity.setStorageId(music.getStorageId());
        entity.setMid(music.getMid());
        entity.setName(music.getName());
        entity.setArtist(music.getArtist());
        entity.setArtistId(music.getArtistId());
        entity.setAlbum(music.getAlbum());
        entity.setAid(music.getAid());
        entity.setResourceString(music.getResourceStringForDatabase());
        entity.setDownSize(music.downSize);
        entity.setFilePath(music.getFilePath());
        entity.setFileFormat(music.getFileFormat());
        entity.setFileSize(music.getFileSize());
        entity.setCreateDate(music.getCreateDate());
        entity.setAlbumPic(music.getAlbumPic());

        return entity;
    }
}
