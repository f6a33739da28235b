// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

/** Samples the stroke the pen is writing: it counts one stroke from pen down to pen up. */
public class InkSampler
{
  private float[] mX = new float[16];
  private float[] mY = new float[16];
  private int mCount;
  private boolean mSampling;

  public void penDown(float x, float y)
  {
    mCount = 0;
    mSampling = true;
    penMove(x, y);
  }

  public void penMove(float x, float y)
  {
    if (!mSampling)
    {
      return;
    }
    if (mCount == mX.length)
    {
      mX = java.util.Arrays.copyOf(mX, 2 * mCount);
      mY = java.util.Arrays.copyOf(mY, 2 * mCount);
    }
    mX[mCount] = x;
    mY[mCount] = y;
    mCount++;
  }

  /** Returns the stroke's x and y values, or null when no stroke was begun. */
  public float[][] penUp(float x, float y)
  {
    if (!mSampling)
    {
      return null;
    }
    penMove(x, y);
    mSampling = false;
    return new float[][] {java.util.Arrays.copyOf(mX, mCount), java.util.Arrays.copyOf(mY, mCount)};
  }

  public void penAbort()
  {
    mSampling = false;
  }

  public long getStrokeCount()
  {
    return mSampling ? 1 : 0;
  }

  public void delete()
  {
  }
}
