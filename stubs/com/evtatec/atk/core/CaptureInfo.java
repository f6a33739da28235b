// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

/** One pen sample: position, pressure (w) and time. */
public class CaptureInfo
{
  private float mX;
  private float mY;
  private float mW;
  private long mT;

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

  public float getW()
  {
    return mW;
  }

  public void setW(float w)
  {
    mW = w;
  }

  public long getT()
  {
    return mT;
  }

  public void setT(long t)
  {
    mT = t;
  }
}
