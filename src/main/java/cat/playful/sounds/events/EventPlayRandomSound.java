/*
 * Message object holding one fromFavorites flag, set at construction and readable or replaceable
 * afterward through its accessors.
 */
package cat.playful.sounds.events;

public class EventPlayRandomSound {

    private boolean fromFavorites;

    public boolean isFromFavorites() {
        return fromFavorites;
    }

    public void setFromFavorites(boolean fromFavorites) {
        this.fromFavorites = fromFavorites;
    }

    public EventPlayRandomSound(boolean fromFavorites) {
        this.fromFavorites = fromFavorites;
    }
}
