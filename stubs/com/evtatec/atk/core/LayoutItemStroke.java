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

  /** The points' box, widened by half the ink's width and one unit more for the antialiased edge, as drawn. */
  @Override
  Extent extent()
  {
    final float margin = mLayout.resolveStyle(VO_INK_T.Stroke.swigValue(), mStyle).getWidth() / 2f + 1f;
    final Extent extent = new Extent();
    for (int i = 0; i < mPath.getPointCount(); i++)
    {
      extent.add(new Extent(mPath.getX(i) - margin, mPath.getY(i) - margin, mPath.getX(i) + margin, mPath.getY(i) + margin));
    }
    return extent;
  }

  @Override
  void draw(IPageView<Object> view, Object output)
  {
    view.draw(this, mLayout.resolveStyle(VO_INK_T.Stroke.swigValue(), mStyle), new int[0], output, null);
  }
}
