package cat.playful.sounds.data;

import android.media.MediaPlayer;

import cat.playful.sounds.SoundsApplication;
import cat.playful.sounds.database.entities.PlaylistElement;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.events.EventShowHideSnackbar;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Plays one sound at a time for the whole app. Every start and stop posts a sticky
 * EventShowHideSnackbar, so screens that register later still show the current state.
 */
public class SoundsPlayer {

    private static MediaPlayer mediaPlayer;

    public static void playSound(Sound sound) {
        playSound(sound, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();
            }
        });
    }

    /**
     * Plays the element at index, then the next ones in list order, each after the previous one
     * ends; past the last element it stops.
     */
    public static void playPlaylist(final List<PlaylistElement> playlistElements, final int index) {
        if (index >= playlistElements.size()) {
            stopPlaying();
            return;
        }
        playSound(playlistElements.get(index).getSound(), new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playPlaylist(playlistElements, index + 1);
            }
        });
    }

    private static void playSound(Sound sound, MediaPlayer.OnCompletionListener onCompletionListener) {
        stopPlaying();
        mediaPlayer = MediaPlayer.create(SoundsApplication.getInstance(), sound.getSoundResourceId());
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        mediaPlayer.start();
        EventBus.getDefault().postSticky(new EventShowHideSnackbar(true, sound));
    }

    public static void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            EventBus.getDefault().postSticky(new EventShowHideSnackbar(false, null));
        }
    }

    public static boolean isPlaying() {
        return mediaPlayer != null;
    }
}
