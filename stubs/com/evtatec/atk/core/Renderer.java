// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a layout through its page view: the items inside the extent, and tells the view which
 * extent to redraw when the layout changes. The stand-in commits each stroke at pen up, so there
 * are no temporary items and no capture in progress to draw.
 */
public class Renderer
{
  private final Layout mLayout;
  private volatile IPageView<Object> mView;

  public Renderer(Layout layout)
  {
    mLayout = layout;
    layout.mRenderers.add(this);
  }

  @SuppressWarnings("unchecked")
  public void setView(IPageView<?> view)
  {
    mView = (IPageView<Object>) view;
  }

  void invalidate(Extent extent)
  {
    final IPageView<Object> view = mView;
    if (view != null)
    {
      view.invalidate(extent, 0);
    }
  }

  /** Returns the output, for commitDraw. */
  public Object draw(Extent extent, Object output)
  {
    final IPageView<Object> view = mView;
    if (view == null)
    {
      return output;
    }
    final List<LayoutItem> items;
    final ModelLock lock = new ModelLock(mLayout.mPage);
    try
    {
      items = new ArrayList<>(mLayout.mItems);
    }
    finally
    {
      lock.delete();
    }
    for (LayoutItem item : items)
    {
      if (item.extent().intersects(extent))
      {
        item.draw(view, output);
      }
    }
    return output;
  }

  public void commitDraw(Object drawn)
  {
  }

  public void drawTemporaries(Extent extent, Object output)
  {
  }

  public void drawCapture(Extent extent, Object output)
  {
  }

  public void delete()
  {
    mLayout.mRenderers.remove(this);
    mView = null;
  }
}
