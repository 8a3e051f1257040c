/*
 * Keeps typefaces by asset path. The first get for a path loads it from the assets and stores it,
 * and later calls return the stored object. The method is synchronized because every caller shares
 * the one static map.
 */
package com.minovan.whatsp.personal.sticker.maker.editor;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the app's assets, each loaded once and then kept.
 */
public class TypefaceCache {
    public static final Map<String, Typeface> cache = new HashMap<>();

    public static synchronized Typeface get(Context context, String assetPath) {
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            cache.put(assetPath, typeface);
        }
        return typeface;
    }
}
