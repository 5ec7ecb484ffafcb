/*
 * Message object carrying a SoundsAdapter reference and a favorite-removal flag, both supplied to
 * the constructor and replaceable through setters.
 */
package cat.playful.sounds.events;

import cat.playful.sounds.ui.adapters.SoundsAdapter;

public class EventRefreshSounds {

    /**
     * Held as a direct reference, so the adapter stays reachable for as long as the event object
     * is.
     */
    private SoundsAdapter senderAdapter;
    private boolean isFavoriteRemoval;

    public EventRefreshSounds(SoundsAdapter senderAdapter, boolean isFavoriteRemoval) {
        this.senderAdapter = senderAdapter;
        this.isFavoriteRemoval = isFavoriteRemoval;
    }

    public SoundsAdapter getSenderAdapter() {
        return senderAdapter;
    }

    public void setSenderAdapter(SoundsAdapter senderAdapter) {
        this.senderAdapter = senderAdapter;
    }

    public boolean isFavoriteRemoval() {
        return isFavoriteRemoval;
    }

    public void setFavoriteRemoval(boolean favoriteRemoval) {
        isFavoriteRemoval = favoriteRemoval;
    }
}
