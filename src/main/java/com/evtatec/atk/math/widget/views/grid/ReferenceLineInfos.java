package com.evtatec.atk.math.widget.views.grid;

/** Where the baseline is, and how far above it the midline is, in view pixels. */
public class ReferenceLineInfos
{
  private float mBaseLine;
  private float mMidlineshift;

  public ReferenceLineInfos(float baseLine, float midlineshift)
  {
    mBaseLine = baseLine;
    mMidlineshift = midlineshift;
  }

  public float getBaseLine()
  {
    return mBaseLine;
  }

  public void setBaseLine(float baseLine)
  {
    mBaseLine = baseLine;
  }

  public float getMidlineshift()
  {
    return mMidlineshift;
  }

  public void setMidlineshift(float midlineshift)
  {
    mMidlineshift = midlineshift;
  }
}
