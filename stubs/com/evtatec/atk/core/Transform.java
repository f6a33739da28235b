// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

/** An affine map: x' = xScale x + xShear y + xTranslate, y' = yShear x + yScale y + yTranslate. */
public class Transform
{
  private final float mXScale;
  private final float mYScale;

  Transform(float xScale, float yScale)
  {
    mXScale = xScale;
    mYScale = yScale;
  }

  public float xScale()
  {
    return mXScale;
  }

  public float yScale()
  {
    return mYScale;
  }

  public float xTranslate()
  {
    return 0f;
  }

  public float yTranslate()
  {
    return 0f;
  }

  public float xShear()
  {
    return 0f;
  }

  public float yShear()
  {
    return 0f;
  }

  public void delete()
  {
  }
}
