package com.brivirel.calculator.source.userinterface;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.brivirel.measure.R;

public final class FontManager {

    /**
     * Process-wide cache, filled on the first getInstance call and never reset in this class.
     */
    private static Typeface typeface = null;

    /**
     * Returns the typeface for the font chosen in the preferences, created once and cached.
     *
     * @param context
     * @return
     */
    public static Typeface getInstance(Context context) {
        // Once cached, this typeface is returned for every later call, so a font changed in the
        // preferences afterwards is not picked up here. getTypeFace reads the preference on each
        // call.
        if (typeface != null) {
            return typeface;
        }
        String fontAssetLocation = "fonts/";
        // When no font has been stored yet, the light font is used.
        String fontName = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.key_pref_font), context.getString(R.string.font_light));
        if (fontName.equals(context.getString(R.string.font_black)))
            fontAssetLocation = fontAssetLocation + "Roboto-Black.ttf";
        else if (fontName.equals(context.getString(R.string.font_light)))
            fontAssetLocation = fontAssetLocation + "Roboto-Light.ttf";
        else if (fontName.equals(context.getString(R.string.font_bold)))
            fontAssetLocation = fontAssetLocation + "Roboto-Bold.ttf";
        else if (fontName.equals(context.getString(R.string.font_italic)))
            fontAssetLocation = fontAssetLocation + "Roboto-Italic.ttf";
        else if (fontName.equals(context.getString(R.string.font_thin)))
            fontAssetLocation = fontAssetLocation + "Roboto-Thin.ttf";
        // The path is relative to the assets root, e.g. "fonts/" + "Roboto-Bold.ttf" gives
        // "fonts/Roboto-Bold.ttf".
        typeface = Typeface.createFromAsset(context.getAssets(), fontAssetLocation);
        return typeface;
    }

    /**
     * Returns the asset path of the font chosen in the preferences (light by default).
     *
     * @param context
     * @return
     */
    public String getFont(Context context) {
        String fontName = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.key_pref_font), context.getString(R.string.font_light));
        if (fontName.equals(context.getString(R.string.font_black)))
            return "fonts/" + "Roboto-Black.ttf";
        if (fontName.equals(context.getString(R.string.font_light)))
            return "fonts/" + "Roboto-Light.ttf";
        if (fontName.equals(context.getString(R.string.font_bold)))
            return "fonts/" + "Roboto-Bold.ttf";
        if (fontName.equals(context.getString(R.string.font_italic)))
            return "fonts/" + "Roboto-Italic.ttf";
        // Any stored name matching none of the five fonts falls back to the light font.
        if (fontName.equals(context.getString(R.string.font_thin)))
            return "fonts/" + "Roboto-Thin.ttf";
        else return "fonts/" + "Roboto-Light.ttf";
    }

    /**
     * Creates a new typeface for the font chosen in the preferences.
     *
     * @param context
     * @return
     */
    public Typeface getTypeFace(Context context) {
        String fontAssetLocation = "fonts/";
        String fontName = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.key_pref_font), context.getString(R.string.font_light));
        if (fontName.equals(context.getString(R.string.font_black)))
            fontAssetLocation = fontAssetLocation + "Roboto-Black.ttf";
        else if (fontName.equals(context.getString(R.string.font_light)))
            fontAssetLocation = fontAssetLocation + "Roboto-Light.ttf";
        else if (fontName.equals(context.getString(R.string.font_bold)))
            fontAssetLocation = fontAssetLocation + "Roboto-Bold.ttf";
        else if (fontName.equals(context.getString(R.string.font_italic)))
            fontAssetLocation = fontAssetLocation + "Roboto-Italic.ttf";
        else if (fontName.equals(context.getString(R.string.font_thin)))
            fontAssetLocation = fontAssetLocation + "Roboto-Thin.ttf";
        // A new Typeface is created on every call and nothing is cached.
        return Typeface.createFromAsset(context.getAssets(), fontAssetLocation);
    }

}
