// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

public class Point
{
  private final float mX;
  private final float mY;

  public Point(float x, float y)
  {
    mX = x;
    mY = y;
  }

  public float getX()
  {
    return mX;
  }

  public float getY()
  {
    return mY;
  }

  public void delete()
  {
  }
}
