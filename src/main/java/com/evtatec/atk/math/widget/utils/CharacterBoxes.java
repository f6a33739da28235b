package com.evtatec.atk.math.widget.utils;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.evtatec.atk.math.widget.debug.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * Only static helpers; boxes are measured in pixels of the paint's text size.
 */
public abstract class CharacterBoxes
{
  private static final String TAG = "CharacterBoxes";

  private static final boolean DBG = Debug.DBG_ENABLED;

  /** Reference font height for character bounding boxes */
  private static final int REFERENCE_FONT_HEIGHT = 100;


  /** Returns the reference scale for character bounding boxes */
  public static float getCharacterBoundingBoxReferenceScale(Typeface typeface)
  {
    // The scale is half the pixel height of the glyph "2" at text size 100; a "2" 72 px tall gives
    // 36.
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setDither(true);
    paint.setTextSize(REFERENCE_FONT_HEIGHT);
    paint.setTypeface(typeface);

    final Rect box = new Rect();
    paint.getTextBounds("2", 0, 1, box);

    return box.height() / 2f;
  }

  /** Returns the reference font height */
  public static float getCharacterBoundingBoxReferenceFontHeight()
  {
    return REFERENCE_FONT_HEIGHT;
  }

  /** Returns the character bounding boxes related to the specified string
   * @param paint paint state of the GC that will be used to draw the given string
   * @param string string to be decomposed into character bounding boxes
   * @param outBox receives the bounding box of the whole string
   * @return the character bounding boxes related to the specified string
   */
  public static List<RectF> getCharacterBoxes(Paint paint, String string, RectF outBox)
  {
    if (DBG)
    {
      Log.d(TAG, "getCharacterBoxes with Paint");
    }

    List<RectF> characterBoxes = new ArrayList<>();

    final Rect rect = new Rect();
    // A null string throws here; an empty string yields an empty list.
    final int stringLength = string.length();
    paint.getTextBounds(string, 0, stringLength, rect);
    // outBox is always overwritten with the bounds of the whole string.
    outBox.set(rect);
    if (DBG)
    {
      Log.d(TAG, "box: "+string+" rect[x: "+rect.left+", y: "+rect.top+", w: "+rect.width()+", h: "+rect.height()+"]");
    }

    float[] widths = new float[stringLength];
    paint.getTextWidths(string, 0, stringLength, widths);

    float width = 0;
    for (int i = 0; i < stringLength; i++)
    {
      // Each character is measured on its own, then shifted right by the summed advances of the
      // characters before it.
      paint.getTextBounds(string, i, i + 1, rect);
      // The running sum is truncated, not rounded: advances 10.6 and 12.7 give offsets 0, 10 and
      // 23, so the error never exceeds one pixel and does not accumulate.
      rect.offset((int) width, 0);

      if (DBG)
      {
        Log.d(TAG, "box: "+string.charAt(i)+" rect[x: "+rect.left+", y: "+rect.top+", w: "+rect.width()+", h: "+rect.height()+"]");
      }
      characterBoxes.add(new RectF(rect));
      width += widths[i];
    }

    return characterBoxes;
  }

  /** Returns the character bounding boxes related to the specified string
   * @param typeface the typeface that will be used to draw the given string
   * @param string string to be decomposed into character bounding boxes
   * @param fontSize string font size
   * @param outBox receives the bounding box of the whole string
   * @return the character bounding boxes related to the specified string
   */
  public static List<RectF> getCharacterBoxes(Typeface typeface, String string, float fontSize, RectF outBox)
  {
    if (DBG)
    {
      Log.d(TAG, "getCharacterBoxes with Typeface");
    }

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setDither(true);
    paint.setTextSize(fontSize);
    // A null typeface leaves the paint on its default typeface.
    if (null != typeface)
    {
      paint.setTypeface(typeface);
    }

    return getCharacterBoxes(paint, string, outBox);
  }
}
