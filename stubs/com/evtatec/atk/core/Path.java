// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

/** A polyline in document units. */
public class Path
{
  private final float[] mX;
  private final float[] mY;

  Path(float[] x, float[] y)
  {
    mX = x;
    mY = y;
  }

  public int getPointCount()
  {
    return mX.length;
  }

  public float getX(int index)
  {
    return mX[index];
  }

  public float getY(int index)
  {
    return mY[index];
  }

  public void delete()
  {
  }
}
