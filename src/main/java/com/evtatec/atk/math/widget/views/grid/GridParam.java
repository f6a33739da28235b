package com.evtatec.atk.math.widget.views.grid;

/** The size the grid was built for. */
public class GridParam
{
  private int mWidth;
  private int mHeight;

  /** Returns whether the size changed, so the grid must be built again. */
  public boolean buildGrid(int width, int height)
  {
    if (width == mWidth && height == mHeight)
    {
      return false;
    }
    mWidth = width;
    mHeight = height;
    return true;
  }
}
