/*
 * Holds one sound's persisted state (id, video URL, favorite flag, play count) together with
 * resource ids and a popularity value that SoundDao neither stores nor reads. Each resource getter
 * resolves its id from the sound's id through ResourceUtils on first call and caches it in a
 * field. Zero marks an unresolved id, so a lookup that yields 0 runs again on every call. The
 * setters can pre-fill or override a cached id.
 */
package cat.playful.sounds.database.entities;

import cat.playful.sounds.utils.ResourceUtils;

import java.io.Serializable;

public class Sound implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String videoUrl;

    private boolean favorite;

    private long numberOfPlays;

    /**
     * Zero means not resolved yet; the same rule holds for the other three resource id fields.
     */
    private int stringResourceId = 0;

    private int soundResourceId = 0;

    private int searchStringResourceId = 0;

    private int imageResourceId = 0;

    /**
     * Not a table column, so it starts at 0 for every loaded Sound until set.
     */
    private int popularity;

    public Sound() {
    }

    /**
     * Argument order matches the table columns and is what SoundDao.readEntity uses to build
     * loaded entities.
     */
    public Sound(String id, String videoUrl, boolean favorite,
            long numberOfPlays) {
        this.id = id;
        this.videoUrl = videoUrl;
        this.favorite = favorite;
        this.numberOfPlays = numberOfPlays;
    }

    public int getStringResourceId() {
        if(stringResourceId == 0) {
            // The lookup is keyed by id, so changing id afterward leaves an already cached nonzero
            // value in place.
            stringResourceId = ResourceUtils.getStringResourceIdFromName(id);
        }

        return stringResourceId;
    }

    public void setStringResourceId(int stringResourceId) {
        this.stringResourceId = stringResourceId;
    }

    public int getSoundResourceId() {
        if(soundResourceId == 0) {
            soundResourceId = ResourceUtils.getSoundResourceIdFromName(id);
        }

        return soundResourceId;
    }

    public void setSoundResourceId(int soundResourceId) {
        this.soundResourceId = soundResourceId;
    }

    public int getSearchStringResourceId() {
        if(searchStringResourceId == 0) {
            searchStringResourceId = ResourceUtils.getSearchStringResourceIdFromName(id);
        }

        return searchStringResourceId;
    }

    public void setSearchStringResourceId(int searchStringResourceId) {
        this.searchStringResourceId = searchStringResourceId;
    }

    public int getImageResourceId() {
        if(imageResourceId == 0) {
            imageResourceId = ResourceUtils.getImageResourceIdFromName(id);
        }

        return imageResourceId;
    }

    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }

    public int getPopularity() {
        return popularity;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * SoundDao reads and writes the flag through getFavorite and setFavorite.
     */
    public boolean getFavorite() {
        return this.favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public long getNumberOfPlays() {
        return this.numberOfPlays;
    }

    public void setNumberOfPlays(long numberOfPlays) {
        this.numberOfPlays = numberOfPlays;
    }
}
