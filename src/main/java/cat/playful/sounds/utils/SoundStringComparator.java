/*
 * Orders Sound objects by their localized display name with a locale Collator, placing sounds
 * whose id starts with "zzzz_" after all others. Collation keys are cached per string resource id,
 * so each name is localized and keyed once per comparator instance. The collator itself is created
 * lazily on the first compare.
 */
package cat.playful.sounds.utils;

import android.util.SparseArray;

import cat.playful.sounds.SoundsApplication;
import cat.playful.sounds.database.entities.Sound;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;

/**
 * This class is used to improve sorting performance with Collator.
 *
 * @param <T> Type which constitutes the elements of the object list that will be sorted.
 */
public class SoundStringComparator<T> implements Comparator<T> {

    /**
     * Cache keyed by string resource id. It is never cleared, so keys stay as computed for the
     * life of this comparator.
     */
    private SparseArray<CollationKey> compared = new SparseArray<>();

    private Collator collator = null;

    @Override
    public int compare(T object1, T object2) {

        // Although generic, only Sound is supported; any other pair throws.
        if (!(object1 instanceof Sound) || !(object2 instanceof Sound)) {
            throw new RuntimeException("Compare is not supported on objects different than Sound");
        }

        Sound object1s = (Sound) object1;
        Sound object2s = (Sound) object2;

        if (collator == null) {
            collator = Collator.getInstance();
            // Canonical decomposition makes precomposed and combined accent forms of the same
            // letter compare equal.
            collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        }

        CollationKey ck1;
        if (compared.indexOfKey(object1s.getStringResourceId()) >= 0) {
            ck1 = compared.get(object1s.getStringResourceId());
        } else {
            ck1 = collator.getCollationKey(UiUtils.stripCharacters(
                    SoundsApplication.getInstance().getString(object1s.getStringResourceId()), true));
            compared.put(object1s.getStringResourceId(), ck1);
        }

        CollationKey ck2;
        if (compared.indexOfKey(object2s.getStringResourceId()) >= 0) {
            ck2 = compared.get(object2s.getStringResourceId());
        } else {
            ck2 = collator.getCollationKey(UiUtils.stripCharacters(
                    SoundsApplication.getInstance().getString(object2s.getStringResourceId()), true));
            compared.put(object2s.getStringResourceId(), ck2);
        }

        // Keys are cached before this check, even for pairs that the bonus flag alone decides.
        boolean o1isbonus = object1s.getId().startsWith("zzzz_");
        boolean o2isbonus = object2s.getId().startsWith("zzzz_");

        /// Bonus sounds go after the rest; otherwise sort by name
        if (o1isbonus && !o2isbonus) {
            return 1;
        } else if (!o1isbonus && o2isbonus) {
            return -1;
        } else {
            // Both bonus or both regular, so the order follows the collated names, for example
            // "apple" before "Banana".
            return ck1.compareTo(ck2);
        }
    }
}
