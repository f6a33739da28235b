// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

/** An axis-aligned box. The empty extent is inverted (min above max), so adding to it gives the other box. */
public class Extent
{
  private float mXMin = Float.MAX_VALUE;
  private float mYMin = Float.MAX_VALUE;
  private float mXMax = -Float.MAX_VALUE;
  private float mYMax = -Float.MAX_VALUE;

  public Extent()
  {
  }

  public Extent(float xMin, float yMin, float xMax, float yMax)
  {
    set(xMin, yMin, xMax, yMax);
  }

  public void set(float xMin, float yMin, float xMax, float yMax)
  {
    mXMin = xMin;
    mYMin = yMin;
    mXMax = xMax;
    mYMax = yMax;
  }

  public void add(Extent extent)
  {
    set(Math.min(mXMin, extent.mXMin), Math.min(mYMin, extent.mYMin), Math.max(mXMax, extent.mXMax), Math.max(mYMax, extent.mYMax));
  }

  boolean intersects(Extent extent)
  {
    return mXMin <= extent.mXMax && extent.mXMin <= mXMax && mYMin <= extent.mYMax && extent.mYMin <= mYMax;
  }

  public float getXMin()
  {
    return mXMin;
  }

  public float getYMin()
  {
    return mYMin;
  }

  public float getXMax()
  {
    return mXMax;
  }

  public float getYMax()
  {
    return mYMax;
  }

  public float getWidth()
  {
    return mXMax - mXMin;
  }

  public void delete()
  {
  }
}
