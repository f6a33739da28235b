// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

public class LayoutItemStroke extends LayoutItem
{
  private final Layout mLayout;
  final Path mPath;

  LayoutItemStroke(Layout layout, Path path, String style)
  {
    super(style);
    mLayout = layout;
    mPath = path;
  }

  public Path getPath()
  {
    return mPath;
  }

  @Override
  Extent extent()
  {
    final Extent extent = new Extent();
    for (int i = 0; i < mPath.getPointCount(); i++)
    {
      extent.add(new Extent(mPath.getX(i), mPath.getY(i), mPath.getX(i), mPath.getY(i)));
    }
    return extent;
  }

  @Override
  void draw(IPageView<Object> view, Object output)
  {
    view.draw(this, mLayout.resolveStyle(VO_INK_T.Stroke.swigValue(), mStyle), new int[0], output, null);
  }
}
