/*
 * Helpers for the sound screens and home-screen widget: deterministic per-sound tints, text
 * normalisation for search and section letters, popularity and credits formatting,
 * drawable-to-bitmap work for RemoteViews, and soft keyboard control. The two colour pickers share
 * one seeding scheme, so a sound's dark and light tints always come from the same palette index.
 * The widget methods flatten drawables through drawableToBitmap, because RemoteViews take bitmaps
 * here, not drawables.
 */
package cat.playful.sounds.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RemoteViews;

import cat.playful.sounds.R;
import cat.playful.sounds.SoundsApplication;
import cat.playful.sounds.database.entities.Sound;

import java.text.Normalizer;
import java.util.Locale;
import java.util.Random;

public class UiUtils {
    /**
     * Paired by index with stripCharactersDst; the loop reads only as many entries as this array
     * holds, so apostrophe, hyphen and space become a space and every other listed mark is
     * removed.
     */
    private static final String[] stripCharactersOrg = {"'", "-", " ", "¡", "¿", "!", "?", ",", "\"", ".", "·"};
    private static final String[] stripCharactersDst = {" ", " ", " ", "", "", "", "", "", "", "", "", "·"};

    // Picks a colour deterministically from the sound id
    private static int getRandomColor(String id) {
        int colorId;

        // Seeding with the id hash makes the first nextInt the same for a given id on every call;
        // the multiply may overflow, which just wraps and stays deterministic.
        Random random = new Random(id.hashCode() * 17);

        // nextInt(14) gives 0 to 13; 13 falls to the default branch.
        switch (random.nextInt(14)) {
            case 0:
                colorId = 0xffbbbbbb;
                break;
            case 1:
                colorId = 0xff222222;
                break;
            case 2:
                colorId = 0xffff0000;
                break;
            case 3:
                colorId = 0xff00ff00;
                break;
            case 4:
                colorId = 0xff0000ff;
                break;
            case 5:
                colorId = 0xffffff00;
                break;
            case 6:
                colorId = 0xff00ffff;
                break;
            case 7:
                colorId = 0xffff00ff;
                break;
            case 8:
                colorId = 0xffff8000;
                break;
            case 9:
                colorId = 0xff80ff00;
                break;
            case 10:
                colorId = 0xff00ff80;
                break;
            case 11:
                colorId = 0xff0080ff;
                break;
            case 12:
                colorId = 0xff8000ff;
                break;
            default:
                colorId = 0xffff0080;
                break;
        }

        return colorId;
    }

    // Lighter counterpart of getRandomColor for the same sound id
    private static int getRandomLightColor(String id) {
        int colorId;

        // Same seed and bound as getRandomColor, so a case here always lines up with the same case
        // there.
        Random random = new Random(id.hashCode() * 17);

        switch (random.nextInt(14)) {
            case 0:
                colorId = 0xffdddddd;
                break;
            case 1:
                colorId = 0xffaaaaaa;
                break;
            case 2:
                colorId = 0xffbb8888;
                break;
            case 3:
                colorId = 0xff66bb66;
                break;
            case 4:
                colorId = 0xff8888bb;
                break;
            case 5:
                colorId = 0xffbbbb66;
                break;
            case 6:
                colorId = 0xff66bbbb;
                break;
            case 7:
                colorId = 0xffbb88bb;
                break;
            case 8:
                colorId = 0xffbb8066;
                break;
            case 9:
                colorId = 0xff80bb66;
                break;
            case 10:
                colorId = 0xff66bb80;
                break;
            case 11:
                colorId = 0xff6680bb;
                break;
            case 12:
                colorId = 0xff8066bb;
                break;
            default:
                colorId = 0xffbb6680;
                break;
        }

        return colorId;
    }

    public static String getFirstLatinLetter(Sound sound) {
        // Removing leading inverted marks, apostrophes and spaces first lets the first character
        // be a letter, so "¡Hola" yields "H".
        String localString = SoundsApplication.getInstance().getString(sound.getStringResourceId()).toUpperCase(Locale.getDefault()).replace("¡", "").replace("¿", "")
                .replace("'", "").replace(" ", "");

        // NFD splits an accented letter into base letter plus combining mark, so "ÉS" becomes "E"
        // followed by the accent and substring(0, 1) keeps just "E".
        localString = Normalizer.normalize(localString, Normalizer.Form.NFD);

        // Ids with the "zzzz_" prefix are grouped under the extra-sounds section title instead of
        // a letter.
        return sound.getId().startsWith("zzzz_") ? SoundsApplication.getInstance().getString(R.string.section_extra_sounds) : localString.substring(0, 1);
    }

    public static String getFormattedPopularity(int popularity) {
        // Worked cases: 12,345,678 passes the integer 12 to many_millions; 2,500,000 passes the
        // float 2.5 to millions; 45,600 passes 45 to thousands; 999 is passed unchanged.
        return popularity >= 10000000 ?
                SoundsApplication.getInstance().getString(R.string.popularity_many_millions, (popularity/1000000)) :
                popularity >= 1000000 ?
                        SoundsApplication.getInstance().getString(R.string.popularity_millions, (popularity/1000000f)) :
                        popularity >= 1000 ?
                                SoundsApplication.getInstance().getString(R.string.popularity_thousands, (popularity/1000)) :
                                SoundsApplication.getInstance().getString(R.string.popularity_normal, popularity);
    }

    /**
     * With forSort every listed mark is deleted, so sort keys have no spaces; otherwise separators
     * turn into spaces for word-by-word matching.
     */
    public static String stripCharacters(String s, boolean forSort) {
        String ret = s.toLowerCase();
        for (int i=0; i<stripCharactersOrg.length; i++)
            ret = ret.replace(stripCharactersOrg[i], forSort ? "" : stripCharactersDst[i]);
        return ret;
    }

    public static String removeDiacriticalMarksAndStrangeCharacters(String string) {
        // Accents are split off with NFD and the combining marks stripped before the punctuation
        // pass, so "Ñandú-Rojo" becomes "nandu rojo".
        return stripCharacters(Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", ""), false);
    }

    public static Spanned getCreditsHtmlString() {
        // ';' must be replaced before ':' because the ':' replacement inserts an entity ending in
        // ';', which would otherwise be broken up; the leading bold tag pairs with the closing tag
        // put in at each ':'.
        return UiUtils.fromHtml("<b>" + SoundsApplication.getInstance().getString(R.string.about_credits_text).replace(";", "<br />").replace(":", "</b><br /><big>&#8203;</big>").replace("|", "<small><small><small><small><br /><br /></small></small></small></small><b>"));

    }

    public static Spanned fromHtml(String source) {
        // API 24 and above need the mode flag; older releases only have the single-argument form.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(source);
    }

    public static void setBackgroundColorForImage(ImageView buttonImage, Sound sound) {
        // mutate() gives this view its own drawable state, so tinting does not spread to other
        // views sharing the same resource.
        Drawable drawable = buttonImage.getBackground().mutate();

        // A layered background expects at least two layers: the lower one gets the light tint, the
        // upper the strong one.
        if (drawable instanceof LayerDrawable) {
            int color = getRandomColor(sound.getId());
            int lighterColor = getRandomLightColor(sound.getId());

            ((LayerDrawable) drawable).getDrawable(0).mutate().setColorFilter(lighterColor, PorterDuff.Mode.MULTIPLY);
            ((LayerDrawable) drawable).getDrawable(1).mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        } else {
            int lighterColor = getRandomLightColor(sound.getId());
            drawable.setColorFilter(lighterColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    public static void setBackgroundColorForRemoteImageViewBorder(Context context, RemoteViews remoteViews, Sound sound) {
        // The widget shows the tinted button frame as a bitmap, since the drawable cannot be
        // tinted inside the RemoteViews itself.
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.bg_button, context.getTheme()).mutate();

        if (drawable instanceof LayerDrawable) {
            int color = getRandomColor(sound.getId());
            int lighterColor = getRandomLightColor(sound.getId());

            ((LayerDrawable) drawable).getDrawable(0).mutate().setColorFilter(lighterColor, PorterDuff.Mode.MULTIPLY);
            ((LayerDrawable) drawable).getDrawable(1).mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        } else {
            int lighterColor = getRandomLightColor(sound.getId());
            drawable.setColorFilter(lighterColor, PorterDuff.Mode.MULTIPLY);
        }

        remoteViews.setImageViewBitmap(R.id.widget_sound_button_corners, drawableToBitmap(drawable));
    }

    public static void setCircledImageForRemoteImageView(Context context, RemoteViews remoteViews, int imageResourceId) {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), imageResourceId, context.getTheme()).mutate();
        Bitmap mutableBitmap;

        // Drawables without an intrinsic size report zero or less, so a 1x1 bitmap stands in to
        // keep createBitmap valid.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0)
            mutableBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        else
            mutableBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        // CLAMP extends edge pixels if the circle reaches past the source bitmap.
        BitmapShader shader = new BitmapShader(drawableToBitmap(drawable), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        paint.setAntiAlias(true);
        paint.setShader(shader);

        // The radius fits the shorter side: a 100x80 image gives radius 40 centred at (50, 40),
        // leaving the corners transparent.
        float radius = Math.min(drawable.getIntrinsicHeight() / 2f, drawable.getIntrinsicWidth() / 2f);

        canvas.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, radius, paint);

        remoteViews.setImageViewBitmap(R.id.widget_sound_button_image, mutableBitmap);
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        // A bitmap drawable hands back its own bitmap without drawing.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable)drawable).getBitmap() != null)
            return ((BitmapDrawable)drawable).getBitmap();

        Bitmap bitmap;

        if(drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0)
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        else
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the canvas or draw() would paint nothing or the wrong area.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static void requestFocusAndShowKeyboard(final View view) {
        view.requestFocus();

        // Posting defers showSoftInput until the view's queued work runs, after the focus request
        // above has been handled.
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(view, 0);
            }
        });
    }

    public static void hideKeyboard(final View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token lets any view attached to the window close the keyboard for that whole
        // window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
