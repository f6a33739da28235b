// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

import java.util.ArrayList;
import java.util.List;

/** A set of a layout's items. */
public class Selection
{
  public enum Mode
  {
    UNION
  }

  private final Layout mLayout;
  final List<LayoutItem> mItems = new ArrayList<>();

  public Selection(Layout layout)
  {
    mLayout = layout;
  }

  public void selectAll()
  {
    mItems.clear();
    mItems.addAll(mLayout.mItems);
  }

  public boolean isEmpty()
  {
    return mItems.isEmpty();
  }

  public Extent getExtent()
  {
    final Extent extent = new Extent();
    for (LayoutItem item : mItems)
    {
      extent.add(item.extent());
    }
    return extent;
  }

  /** UNION adds the other selection's items. */
  public void combine(Selection selection, Mode mode)
  {
    for (LayoutItem item : selection.mItems)
    {
      if (!mItems.contains(item))
      {
        mItems.add(item);
      }
    }
  }

  public void delete()
  {
  }
}
