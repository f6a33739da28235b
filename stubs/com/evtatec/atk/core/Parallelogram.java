// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

/** Origin (x, y), u the baseline direction and v the height direction. */
public class Parallelogram
{
  float mX;
  float mY;
  float mUx;
  float mUy;
  float mVx;
  float mVy;

  public Parallelogram()
  {
  }

  Parallelogram(float x, float y, float ux, float uy, float vx, float vy)
  {
    mX = x;
    mY = y;
    mUx = ux;
    mUy = uy;
    mVx = vx;
    mVy = vy;
  }

  Parallelogram copy()
  {
    return new Parallelogram(mX, mY, mUx, mUy, mVx, mVy);
  }

  Extent extent()
  {
    final float x2 = mX + mUx + mVx;
    final float y2 = mY + mUy + mVy;
    return new Extent(Math.min(mX, x2), Math.min(mY, y2), Math.max(mX, x2), Math.max(mY, y2));
  }

  public float getX()
  {
    return mX;
  }

  public void setX(float x)
  {
    mX = x;
  }

  public float getY()
  {
    return mY;
  }

  public void setY(float y)
  {
    mY = y;
  }

  public float getUx()
  {
    return mUx;
  }

  public void setUx(float ux)
  {
    mUx = ux;
  }

  public void setUy(float uy)
  {
    mUy = uy;
  }

  public float getVy()
  {
    return mVy;
  }

  public void delete()
  {
  }
}
