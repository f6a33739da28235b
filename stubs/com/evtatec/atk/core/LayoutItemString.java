// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

import java.util.Collections;

public class LayoutItemString extends LayoutItem
{
  private final Layout mLayout;
  final Glyph mGlyph;

  LayoutItemString(Layout layout, Glyph glyph, String style)
  {
    super(style);
    mLayout = layout;
    mGlyph = glyph;
  }

  public int getGlyphCount()
  {
    return 1;
  }

  public int getStyleCount()
  {
    return 1;
  }

  public Glyph getGlyphAt(int index)
  {
    return mGlyph;
  }

  public InkStyle getStyleAt(int index)
  {
    return mLayout.resolveStyle(VO_INK_T.Glyph.swigValue(), mStyle);
  }

  @Override
  Extent extent()
  {
    return mGlyph.extent();
  }

  @Override
  void draw(IPageView<Object> view, Object output)
  {
    view.draw(this, Collections.singletonList(mGlyph), Collections.singletonList(getStyleAt(0)), new int[0], output, null);
  }
}
