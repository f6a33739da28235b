// Stands in for the native handwriting engine (com.evtatec.atk.math), which no registry serves: plain, in memory.
package com.evtatec.atk.math;

import com.evtatec.atk.core.Rectangle;

import java.util.ArrayList;
import java.util.List;

/** A label's box and its characters' boxes, in font units. */
public class SymbolRectangles
{
  private String mLabel;
  Rectangle mLabelRectangle;
  private List<Rectangle> mSubRectangles = new ArrayList<>();

  public void setLabel(String label)
  {
    mLabel = label;
  }

  public void setLabelRectangle(Rectangle rectangle)
  {
    mLabelRectangle = rectangle;
  }

  /** The list is copied, so the caller may reuse it. */
  public void setSubRectangles(List<Rectangle> rectangles)
  {
    mSubRectangles = new ArrayList<>(rectangles);
  }
}
