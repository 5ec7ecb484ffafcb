/*
 * Per-session container that gives each entity DAO its own copy of the shared config and identity
 * scope, then registers each DAO under its entity class. The constructor order is clone config,
 * initialize its scope, build the DAO, register it. clear empties both identity scopes, so later
 * loads read rows again instead of returning cached instances.
 */
package cat.playful.sounds.database.dao;

import cat.playful.sounds.database.entities.PlaylistElement;
import cat.playful.sounds.database.entities.Sound;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig soundDaoConfig;
    private final DaoConfig playlistElementDaoConfig;

    private final SoundDao soundDao;
    private final PlaylistElementDao playlistElementDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // The clone keeps the identity scope initialized here private to this session rather than
        // shared through the map; a missing entry for a DAO class makes get return null and this
        // line throw NullPointerException.
        soundDaoConfig = daoConfigMap.get(SoundDao.class).clone();
        soundDaoConfig.initIdentityScope(type);

        playlistElementDaoConfig = daoConfigMap.get(PlaylistElementDao.class).clone();
        playlistElementDaoConfig.initIdentityScope(type);

        soundDao = new SoundDao(soundDaoConfig, this);
        playlistElementDao = new PlaylistElementDao(playlistElementDaoConfig, this);

        // Registration maps the entity class to its DAO so the base session's generic entity
        // methods can find the right DAO.
        registerDao(Sound.class, soundDao);
        registerDao(PlaylistElement.class, playlistElementDao);
    }
    
    /**
     * Cached entity instances loaded earlier stay valid objects but are no longer returned by
     * later queries.
     */
    public void clear() {
        soundDaoConfig.clearIdentityScope();
        playlistElementDaoConfig.clearIdentityScope();
    }

    public SoundDao getSoundDao() {
        return soundDao;
    }

    public PlaylistElementDao getPlaylistElementDao() {
        return playlistElementDao;
    }

}
