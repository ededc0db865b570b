/*
 * Shares one Typeface per asset path across the whole process through a static map that is only
 * ever added to.
 */
package uk.co.peldevik.chopshop.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Each font asset is loaded once and shared, since Typeface.createFromAsset is costly.
 */
public class FontCache {
    private static final HashMap<String, Typeface> fontCache = new HashMap<>();

    /**
     * Synchronized so two threads missing on the same path cannot both load it; the context is
     * read only on a miss, and the key is the exact path string.
     */
    public static synchronized Typeface getFont(Context context, String assetPath) {
        Typeface typeface = fontCache.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            fontCache.put(assetPath, typeface);
        }
        return typeface;
    }
}
