// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

/**
 * Maps document units to view pixels. A document unit is 1/160 inch, so the scale on each axis is
 * the display dpi over 160.
 */
public class ViewTransform
{
  private final float mScaleX;
  private final float mScaleY;

  public ViewTransform(float xdpi, float ydpi)
  {
    mScaleX = xdpi / 160f;
    mScaleY = ydpi / 160f;
  }

  public Point map(float x, float y)
  {
    return new Point(x * mScaleX, y * mScaleY);
  }

  public Point imap(float x, float y)
  {
    return new Point(x / mScaleX, y / mScaleY);
  }

  /**
   * The view's scale the other way: document units per pixel. A canvas drawing in document units
   * takes the inverse of translate(zoomOffset) then scale(scaleX, scaleY).
   */
  public float scaleX()
  {
    return 1f / mScaleX;
  }

  public float scaleY()
  {
    return 1f / mScaleY;
  }

  /** The stand-in's views are never scrolled. */
  public Point zoomOffset()
  {
    return new Point(0f, 0f);
  }

  public Transform transform()
  {
    return new Transform(mScaleX, mScaleY);
  }

  public void delete()
  {
  }
}
