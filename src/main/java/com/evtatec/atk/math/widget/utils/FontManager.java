package com.evtatec.atk.math.widget.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import com.evtatec.atk.math.widget.debug.Debug;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/** Utility manager to manage the mapping between the font name and its Typeface. */
public abstract class FontManager
{
  private static final String TAG = "FontManager";

  private static final boolean DBG = Debug.DBG_ENABLED;

  /**
   * Shared by all callers; entries stay until release() or until the same name is added again.
   */
  private static final HashMap<String, Typeface> typefaceMap = new HashMap<>();

  private static final String FONTS_FOLDER = "fonts";

  /**
   * Returns the {@link Typeface} object associated to the specified font name.
   *
   * @param name the font name
   * @return the {@link Typeface} object associated to the specified font name
   */
  public static Typeface getTypeface(String name, String fontStyle)
  {
    // "italic" maps to the -Italic name and "normal" or "regular" to -Regular; any other value,
    // null included, looks up the bare name.
    if ("italic".equals(fontStyle))
    {
      return getTypeface(name, Typeface.ITALIC);
    }
    else if ("normal".equals(fontStyle) || "regular".equals(fontStyle))
    {
      return getTypeface(name, Typeface.NORMAL);
    }

    // unknown style: look up the plain font name
    return getTypeface(name, -1);
  }

  /**
   * Returns the {@link Typeface} object associated to the specified font name.
   *
   * @param name the font name
   * @return the {@link Typeface} object associated to the specified font name
   */
  public static Typeface getTypeface(String name, int fontStyle)
  {
    if (DBG)
    {
      Log.i(TAG, "getTypeface for: " + name);
    }

    String fontName = name;
    // Only NORMAL and ITALIC add a suffix; other styles look up the bare name.
    switch (fontStyle)
    {
      case Typeface.NORMAL:
        fontName = fontName + "-Regular";
        break;

      case Typeface.ITALIC:
        fontName = fontName + "-Italic";
        break;

      default:
        break;
    }

    // "Foo" with ITALIC tries "Foo-Italic" first, then falls back to "Foo"; null is returned if
    // neither is present.
    Typeface typeface = typefaceMap.get(fontName);

    if (null == typeface)
    {
      if (DBG)
      {
        Log.d(TAG, "Fail to load the font: " + fontName);
      }

      typeface = typefaceMap.get(name);
      if (null == typeface && DBG)
      {
        Log.d(TAG, "Fail to load the font or a replacement for the family: " + name);
      }
    }

    return typeface;
  }

  /**
   * Adds the specified font name, with its associated {@link Typeface} instance, to the manager.
   *
   * @param name       (full) name of the font
   * @param typeface the {@link Typeface} instance associated to the specified font name
   */
  public static void addTypeface(String name, Typeface typeface)
  {
    // Null names or typefaces are ignored; an existing name is replaced.
    if (null != name && null != typeface)
    {
      typefaceMap.put(name, typeface);
    }
  }

  /**
   * Initializes the manager with all the fonts located in the Android "/assets/fonts" folder.
   *
   * @param context Android context
   */
  public static void initializeFromAssets(Context context)
  {
    final AssetManager assets = context.getResources().getAssets();

    try
    {
      // Only a failure to list the folder is caught, and that leaves the map unchanged.
      for (String name : assets.list(FONTS_FOLDER))
      {
        String path = FONTS_FOLDER + File.separatorChar + name;
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), path);

        if (null != typeface)
        {
          // The key is the file name up to its first dot, so "Foo-Italic.ttf" is stored as
          // "Foo-Italic" and matches the suffix lookup above.
          addTypeface(name.substring(0, name.indexOf('.')), typeface);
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

  public static void release()
  {
    // After this, getTypeface returns null until fonts are added again.
    typefaceMap.clear();
  }
}
