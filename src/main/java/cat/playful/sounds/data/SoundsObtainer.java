package cat.playful.sounds.data;

import cat.playful.sounds.SoundsApplication;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.dao.SoundDao;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.utils.SoundStringComparator;
import cat.playful.sounds.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class SoundsObtainer {

    /**
     * Returns the stored sounds, only favorites when asked, whose search string holds the query;
     * both sides lose case, accents and punctuation first, and a null or empty query keeps every
     * sound. The list comes sorted by name, with the extra sounds last.
     */
    public static List<Sound> getSounds(String searchQuery, boolean favoritesOnly) {
        QueryBuilder<Sound> queryBuilder = DatabaseHelper.getHelper().getDaoSession().getSoundDao().queryBuilder();
        if (favoritesOnly) {
            queryBuilder.where(SoundDao.Properties.Favorite.eq(true));
        }

        List<Sound> sounds = new ArrayList<>();
        String query = (searchQuery == null) ? "" : UiUtils.removeDiacriticalMarksAndStrangeCharacters(searchQuery).trim();
        for (Sound sound : queryBuilder.list()) {
            String searchString = SoundsApplication.getInstance().getString(sound.getSearchStringResourceId());
            if (query.isEmpty() || UiUtils.removeDiacriticalMarksAndStrangeCharacters(searchString).contains(query)) {
                sounds.add(sound);
            }
        }
        Collections.sort(sounds, new SoundStringComparator<Sound>());
        return sounds;
    }
}
