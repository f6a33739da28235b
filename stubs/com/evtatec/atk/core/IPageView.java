// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

import java.util.List;

/** What a Renderer draws into: T is the drawing target (a Canvas, say). */
public interface IPageView<T>
{
  void draw(int color, T output);

  void draw(InkStroke inkStroke, InkStyle style, int[] tags, T output, Transform transform);

  void draw(LayoutItemStroke layoutItemStroke, InkStyle style, int[] tags, T output, Transform transform);

  void draw(LayoutItemLine layoutItemLine, InkStyle style, int[] tags, T output, Transform transform);

  void draw(LayoutItemArc layoutItemArc, InkStyle style, int[] tags, T output, Transform transform);

  void draw(LayoutItemPoint layoutItemPoint, InkStyle style, int[] tags, T output, Transform transform);

  void draw(LayoutItemString layoutItemString, List<Glyph> glyphs, List<InkStyle> glyphStyles, int[] tags, T output, Transform transform);

  void draw(LayoutItemObject layoutItemObject, String type, String attributes, Rectangle rect, Transform transform, T output);

  void draw(Rectangle rect, InkStyle style, int[] tags, T output);

  void draw(GuideData guideData, InkStyle style, T output);

  void draw(LayoutItemDecoration decoration, InkStyle style, int[] tags, T output, Transform transform);

  void drawSelection(Path path, T output);

  void invalidate(int layoutGroupId);

  void invalidate(Extent extent, int layoutGroupId);

  void groupChanged(LayoutGroup layoutGroup, T output);
}
