// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

/** An item of a layout: a string of glyphs or a stroke. Items never change once made. */
public abstract class LayoutItem
{
  final String mStyle;

  LayoutItem(String style)
  {
    mStyle = style;
  }

  abstract Extent extent();

  abstract void draw(IPageView<Object> view, Object output);

  public void delete()
  {
  }
}
