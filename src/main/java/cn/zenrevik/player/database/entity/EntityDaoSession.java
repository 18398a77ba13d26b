/*
 * Holds one DAO per table for a single unit of work over a shared Database. The constructor takes
 * the config map built by EntityDaoMaster and clones each of the seven configs, so this session's
 * identity scope is separate from other sessions. It then builds the DAOs from those clones and
 * registers each one under its entity class. That registration lets generic session calls reach
 * the right table. The getters return the same DAO instances for the whole life of the session.
 */
package cn.zenrevik.player.database.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class EntityDaoSession extends AbstractDaoSession {

    /**
     * One config per table, cloned from the master's map; each clone carries an identity scope
     * that belongs to this session only.
     */
    private final DaoConfig cachePathMusicFileDaoConfig;
    private final DaoConfig musicEntityDaoConfig;
    private final DaoConfig tempPlayListEntityDaoConfig;
    private final DaoConfig downloadEntityDaoConfig;
    private final DaoConfig downPathMusicFileDaoConfig;
    private final DaoConfig nowPlayListEntityDaoConfig;
    private final DaoConfig kvEntityDaoConfig;

    /**
     * Each DAO is tied to its own cloned config and to this session.
     */
    private final CachePathMusicFileDao cachePathMusicFileDao;
    private final MusicEntityDao musicEntityDao;
    private final TempPlayListEntityDao tempPlayListEntityDao;
    private final DownloadEntityDao downloadEntityDao;
    private final DownPathMusicFileDao downPathMusicFileDao;
    private final NowPlayListEntityDao nowPlayListEntityDao;
    private final KVEntityDao kvEntityDao;

    /**
     * daoConfigMap must hold an entry for all seven DAO classes; a missing entry makes get return
     * null and the clone call fail. EntityDaoMaster registers all seven.
     */
    public EntityDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps the scope off the master's shared config, so two
        // sessions never share cached entities.
        cachePathMusicFileDaoConfig = daoConfigMap.get(CachePathMusicFileDao.class).clone();
        cachePathMusicFileDaoConfig.initIdentityScope(type);

        musicEntityDaoConfig = daoConfigMap.get(MusicEntityDao.class).clone();
        musicEntityDaoConfig.initIdentityScope(type);

        tempPlayListEntityDaoConfig = daoConfigMap.get(TempPlayListEntityDao.class).clone();
        tempPlayListEntityDaoConfig.initIdentityScope(type);

        downloadEntityDaoConfig = daoConfigMap.get(DownloadEntityDao.class).clone();
        downloadEntityDaoConfig.initIdentityScope(type);

        downPathMusicFileDaoConfig = daoConfigMap.get(DownPathMusicFileDao.class).clone();
        downPathMusicFileDaoConfig.initIdentityScope(type);

        nowPlayListEntityDaoConfig = daoConfigMap.get(NowPlayListEntityDao.class).clone();
        nowPlayListEntityDaoConfig.initIdentityScope(type);

        kvEntityDaoConfig = daoConfigMap.get(KVEntityDao.class).clone();
        kvEntityDaoConfig.initIdentityScope(type);

        // The DAOs are built only after their configs have an identity scope, because each DAO
        // takes its scope from the config it is given.
        cachePathMusicFileDao = new CachePathMusicFileDao(cachePathMusicFileDaoConfig, this);
        musicEntityDao = new MusicEntityDao(musicEntityDaoConfig, this);
        tempPlayListEntityDao = new TempPlayListEntityDao(tempPlayListEntityDaoConfig, this);
        downloadEntityDao = new DownloadEntityDao(downloadEntityDaoConfig, this);
        downPathMusicFileDao = new DownPathMusicFileDao(downPathMusicFileDaoConfig, this);
        nowPlayListEntityDao = new NowPlayListEntityDao(nowPlayListEntityDaoConfig, this);
        kvEntityDao = new KVEntityDao(kvEntityDaoConfig, this);

        // Maps entity classes to DAOs for session-level calls such as insert or load by class. For
        // example, a RecommendMusicEntity goes to tempPlayListEntityDao and a ResourceEntity goes
        // to kvEntityDao.
        registerDao(CachePathMusicFile.class, cachePathMusicFileDao);
        registerDao(LocalMusicEntity.class, musicEntityDao);
        registerDao(RecommendMusicEntity.class, tempPlayListEntityDao);
        registerDao(DownloadEntity.class, downloadEntityDao);
        registerDao(DownPathMusicFile.class, downPathMusicFileDao);
        registerDao(CachedMusicEntity.class, nowPlayListEntityDao);
        registerDao(ResourceEntity.class, kvEntityDao);
    }
    
    public MusicEntityDao getMusicEntityDao() {
        return musicEntityDao;
    }

    public TempPlayListEntityDao getTempPlayListEntityDao() {
        return tempPlayListEntityDao;
    }

    public DownloadEntityDao getDownloadEntityDao() {
        return downloadEntityDao;
    }

    public NowPlayListEntityDao getNowPlayListEntityDao() {
        return nowPlayListEntityDao;
    }

    public KVEntityDao getKVEntityDao() {
        return kvEntityDao;
    }
}
