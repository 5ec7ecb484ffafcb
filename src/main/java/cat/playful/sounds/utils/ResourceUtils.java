/*
 * Maps sound ids and image names to Android resource ids, and copies a sound's raw audio into the
 * cache so it can be shared. The three sound lookups read static fields of the generated R classes
 * by reflection, using the fixed prefixes sound_ and search_. They turn any failure into a
 * RuntimeException. The image lookup asks Resources.getIdentifier instead and falls back to a
 * placeholder drawable, so it never throws for an unknown name.
 */
package cat.playful.sounds.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import cat.playful.sounds.R;
import cat.playful.sounds.SoundsApplication;
import cat.playful.sounds.database.entities.Sound;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class ResourceUtils {

    public static int getStringResourceIdFromName(String soundId) {
        Field idField;
        try {
            // For id "cat" this reads field sound_cat. getInt(null) works because generated R
            // fields are static. A missing field lands in the catch below.
            idField = R.string.class.getField("sound_" + soundId);
            return idField.getInt(null);
        } catch (final Exception e) {
            throw new RuntimeException("Could not find the string resource for " + soundId
                    + ", install is corrupted!");
        }
    }

    public static int getSearchStringResourceIdFromName(String soundId) {
        Field idField;
        try {
            idField = R.string.class.getField("search_" + soundId);
            return idField.getInt(null);
        } catch (final Exception e) {
            throw new RuntimeException("Could not find the search string resource for " + soundId
                    + ", install is corrupted!");
        }
    }

    public static int getSoundResourceIdFromName(String soundId) {
        Field soundField;
        try {
            // Same sound_ prefix as the string lookup, so one id names both the label and the
            // audio.
            soundField = R.raw.class.getField("sound_" + soundId);
            return soundField.getInt(null);
        } catch (final Exception e) {
            throw new RuntimeException("Could not find the sound resource for " + soundId
                    + ", install is corrupted!");
        }
    }

    public static int getImageResourceIdFromName(String imageName) {
        Context context = SoundsApplication.getInstance();
        // getIdentifier returns 0 when no drawable named image_<name> exists in this package,
        // which the check below replaces with the placeholder.
        int resourceId = context.getResources().getIdentifier("image_" +
                imageName, "drawable", context.getPackageName());

        if (resourceId == 0) {
            resourceId = R.drawable.placeholder_image;
        }

        return resourceId;
    }

    /**
     * Copies the sound's raw audio to the cache's sounds folder and returns the file provider's
     * content URI for the copy, which other apps can be allowed to read.
     */
    public static Uri getSoundContentUri(Context context, Sound sound) throws IOException {
        File directory = new File(context.getCacheDir(), "sounds");
        directory.mkdirs();
        // The copy is named by sound id, so sharing the same sound again overwrites one file
        // instead of adding more.
        File file = new File(directory, sound.getId() + ".mp3");

        InputStream input = context.getResources().openRawResource(sound.getSoundResourceId());
        FileOutputStream output = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int read;
        // Copies in 8 KB chunks until read returns -1 at end of stream.
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
        input.close();
        output.close();

        // The authority is the package name plus ".fileprovider". FileProvider.getUriForFile
        // requires it to match a declared provider whose paths cover the cache's sounds folder.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
