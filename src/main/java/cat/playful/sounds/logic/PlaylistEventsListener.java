package cat.playful.sounds.logic;

/**
 * Row actions of the playlist; position is the row's current index in the list.
 */
public interface PlaylistEventsListener {
    void removeElement(int position);
    void playElement(int position);
}
