/*
 * Callback contract for actions on a single Sound, plus queries for selection mode and a method to
 * hand back the selected sound.
 */
package cat.playful.sounds.logic;

import cat.playful.sounds.database.entities.Sound;

public interface SoundEventsListener {
    void setRingtone(Sound sound, int type);
    void addToPlaylist(Sound sound);
    void shareSound(Sound sound);
    void showVideo(Sound sound);
    void launchPrankMode(Sound sound);

    boolean isSelectForSendActivity();
    boolean isSelectForWidgetActivity();
    void setResultForSelection(Sound sound);
}
