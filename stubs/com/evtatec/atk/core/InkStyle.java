// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

import java.util.Map;

/** A style resolved from the document's style sheet. */
public class InkStyle
{
  private static final float DEFAULT_FONT_SIZE = 32f;

  private final int mColor;
  private final float mWidth;
  private final String mBrush;
  private final String mFontFamily;
  private final String mFontStyle;
  private final float mFontSize;

  InkStyle(Map<String, String> properties)
  {
    String color = properties.get("color");
    if (color == null)
    {
      color = properties.get("-myscript-pen-fill-color");
    }
    mColor = color == null ? 0xFF000000 : parseColor(color);
    mWidth = parseLength(properties.get("-myscript-pen-width"), 1f);
    mBrush = properties.get("-myscript-pen-brush");
    mFontFamily = properties.get("font-family");
    mFontStyle = properties.get("font-style");
    mFontSize = parseLength(properties.get("font-size"), DEFAULT_FONT_SIZE);
  }

  /** "#RRGGBBAA" or "#RRGGBB" to an ARGB int: "#FF000080" gives 0x80FF0000. */
  private static int parseColor(String color)
  {
    final long value = Long.parseLong(color.substring(1), 16);
    if (color.length() == 9)
    {
      return (int) (((value & 0xFF) << 24) | (value >> 8));
    }
    return (int) (0xFF000000L | value);
  }

  private static float parseLength(String value, float fallback)
  {
    return value == null ? fallback : Float.parseFloat(value.replace("px", "").trim());
  }

  public int getColor()
  {
    return mColor;
  }

  public float getWidth()
  {
    return mWidth;
  }

  public String getBrush()
  {
    return mBrush;
  }

  public String getFontFamily()
  {
    return mFontFamily;
  }

  public String getFontStyle()
  {
    return mFontStyle;
  }

  public float getFontSize()
  {
    return mFontSize;
  }

  public void delete()
  {
  }
}
