/*
 * Keeps a static map from font names to typefaces that have been loaded from the app's "fonts"
 * asset folder, and answers lookups from that map. A name missing from the map falls back to
 * Typeface.create. Call initializeFromAssets before getTypeface if asset fonts are to be found;
 * the map is shared by every caller.
 */
package com.evtatec.atk.geometry.widget.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import com.evtatec.atk.geometry.widget.debug.Debug;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * This class maintains the typefaces loaded from the fonts present in the asset folder.
 * Families that are not found there are created with Typeface.create as a replacement.
 */
public abstract class FontManager
{

  private final static String TAG          = "FontManager";
  /**
   * Copied once when the class is initialized, so a later change to Debug.DBG_ENABLED does not
   * turn logging on here.
   */
  private final static boolean DBG         = Debug.DBG_ENABLED;
  private final static String FONTS_FOLDER = "fonts";

  private static HashMap<String, Typeface> typefaceMap = new HashMap<>();

  public static Typeface getTypeface(String fontFamiliy)
  {
    Typeface typeface = typefaceMap.get(fontFamiliy);

    if (typeface == null)
    {
      if (DBG) {
        Log.i(TAG, "Another font is used as a replacement of: " + fontFamiliy);
      }
      // The fallback result is not stored in the map, so every lookup of an unknown family calls
      // Typeface.create again.
      typeface = Typeface.create(fontFamiliy, Typeface.NORMAL);
      if (typeface == null)
      {
        if (DBG) {
          Log.i(TAG, "Fail to load the font or a replacement for the family: " + fontFamiliy);
        }
      }
    }
    return typeface;
  }

  public static void initializeFromAssets(Context context)
  {
    AssetManager asset = context.getResources().getAssets();
    try
    {
      String[] fontList = asset.list(FONTS_FOLDER);
      for (String file : fontList)
      {
        String path = FONTS_FOLDER + File.separatorChar + file;
        Typeface tmpFont = Typeface.createFromAsset(context.getAssets(), path);
        if (tmpFont != null)
        {
          // The key is the text before the first dot, so "Roboto.Bold.ttf" is stored as "Roboto".
          // A later file with the same prefix replaces an earlier one in the map.
          String fontName = file.substring(0, file.indexOf('.'));
          typefaceMap.put(fontName, tmpFont);
        }
      }
    }
    catch (IOException e)
    {
      if (DBG)
      {
        Log.d(TAG, "Fail to list fonts");
      }
    }
  }
}
