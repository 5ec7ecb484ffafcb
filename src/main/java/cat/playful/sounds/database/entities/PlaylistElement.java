package cat.playful.sounds.database.entities;

import cat.playful.sounds.database.dao.DaoSession;

/**
 * One row of the playlist: the sound it plays and its place in the list, counted from 0.
 */
public class PlaylistElement {

    private Long id;

    private String soundId;

    private int sortOrder;

    /**
     * Set by the DAO when the element is loaded or inserted; getSound reads the sound through it.
     */
    private transient DaoSession daoSession;

    public PlaylistElement(Long id, String soundId, int sortOrder) {
        this.id = id;
        this.soundId = soundId;
        this.sortOrder = sortOrder;
    }

    /**
     * The session's identity scope returns the same Sound instance each time, so a change made
     * through it is seen by every other holder of that sound.
     */
    public Sound getSound() {
        return daoSession.getSoundDao().load(soundId);
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSoundId() {
        return soundId;
    }

    public void setSoundId(String soundId) {
        this.soundId = soundId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
