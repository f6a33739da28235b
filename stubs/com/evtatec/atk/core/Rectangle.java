// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

public class Rectangle
{
  private final float mX;
  private final float mY;
  private final float mWidth;
  private final float mHeight;

  public Rectangle(float x, float y, float width, float height)
  {
    mX = x;
    mY = y;
    mWidth = width;
    mHeight = height;
  }

  public float getLeft()
  {
    return mX;
  }

  public float getTop()
  {
    return mY;
  }

  public float getRight()
  {
    return mX + mWidth;
  }

  public float getBottom()
  {
    return mY + mHeight;
  }

  public float getWidth()
  {
    return mWidth;
  }

  public float getHeight()
  {
    return mHeight;
  }

  public void delete()
  {
  }
}
