package com.mivalio.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * Typefaces for the N-level catalogue texts, loaded once from the app's assets.
 */
public final class Font {

    /**
     * The asset font for each style value, indexed by Typeface.NORMAL, BOLD, ITALIC and
     * BOLD_ITALIC.
     */
    private static final String[] FONT_ASSETS = {
            "fonts/nlevel_regular.ttf",
            "fonts/nlevel_bold.ttf",
            "fonts/nlevel_italic.ttf",
            "fonts/nlevel_bold_italic.ttf"
    };

    private static final SparseArray<Typeface> CACHE = new SparseArray<>();

    private Font() {
    }

    /**
     * The typeface for a catalogue line's style: 0 normal, 1 bold, 2 italic, 3 bold italic; any
     * other value counts as normal. A font missing from the assets falls back to the system font
     * in that style.
     */
    public static Typeface getTypeFaceNLevel(Context context, int style) {
        int index = style >= Typeface.NORMAL && style <= Typeface.BOLD_ITALIC ? style : Typeface.NORMAL;
        synchronized (CACHE) {
            Typeface typeface = CACHE.get(index);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), FONT_ASSETS[index]);
                } catch (RuntimeException e) {
                    Log.e(Font.class.getSimpleName(), "Font asset missing: " + FONT_ASSETS[index]);
                    typeface = Typeface.create(Typeface.DEFAULT, index);
                }
                CACHE.put(index, typeface);
            }
            return typeface;
        }
    }
}
