// Stands in for the native handwriting engine (com.evtatec.atk.math), which no registry serves: plain, in memory.
package com.evtatec.atk.math;

import com.evtatec.atk.core.Rectangle;

import java.util.ArrayList;
import java.util.List;

/** A symbol with its box in document units, or the row of symbols at the root of a tree. */
public class Node
{
  final String mLabel;
  final long mTagId;
  final boolean mTransient;
  final float mLeft;
  final float mTop;
  final float mWidth;
  final float mHeight;
  final List<Node> mChildren = new ArrayList<>();
  private float mBaseline;
  private float mMidlineShift;

  Node(String label, long tagId, boolean isTransient, float left, float top, float width, float height)
  {
    mLabel = label;
    mTagId = tagId;
    mTransient = isTransient;
    mLeft = left;
    mTop = top;
    mWidth = width;
    mHeight = height;
    mBaseline = top + height;
    mMidlineShift = height / 2f;
  }

  /** The row of the given symbols: its box holds them all. */
  static Node row(List<Node> children, float baseline, float midlineShift)
  {
    float left = Float.MAX_VALUE;
    float top = Float.MAX_VALUE;
    float right = -Float.MAX_VALUE;
    float bottom = -Float.MAX_VALUE;
    for (Node child : children)
    {
      left = Math.min(left, child.mLeft);
      top = Math.min(top, child.mTop);
      right = Math.max(right, child.mLeft + child.mWidth);
      bottom = Math.max(bottom, child.mTop + child.mHeight);
    }
    final Node row = new Node("", -1, false, left, top, right - left, bottom - top);
    row.mChildren.addAll(children);
    row.mBaseline = baseline;
    row.mMidlineShift = midlineShift;
    return row;
  }

  public String getLabel()
  {
    return mLabel;
  }

  public long getTagId()
  {
    return mTagId;
  }

  public boolean isTransient()
  {
    return mTransient;
  }

  /** A letter stands for a variable. */
  public boolean isVariable()
  {
    return mLabel.length() == 1 && Character.isLetter(mLabel.charAt(0));
  }

  public Rectangle getBoundingBoxBeautified()
  {
    return new Rectangle(mLeft, mTop, mWidth, mHeight);
  }

  public float getBaseline()
  {
    return mBaseline;
  }

  public float getMidlineShift()
  {
    return mMidlineShift;
  }

  public void delete()
  {
  }
}
