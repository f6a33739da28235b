// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The items of a page, in the order they were added. */
public class Layout
{
  final Page mPage;
  final List<LayoutItem> mItems = new ArrayList<>();
  final List<Renderer> mRenderers = new CopyOnWriteArrayList<>();
  private final List<ILayoutListener> mListeners = new CopyOnWriteArrayList<>();
  /** The part of the layout a view shows, as that view last set it. */
  private Rectangle mViewPort;

  Layout(Page page)
  {
    mPage = page;
  }

  /**
   * The style sheet rules that apply, later ones winning: "ink" for strokes, then the element of
   * the type ("stroke", "glyph" or "ink"), then each class of the space-separated list. A class
   * the style sheet lacks throws EngineError.
   */
  public InkStyle resolveStyle(int type, String styleClass)
  {
    final Map<String, Map<String, String>> rules = mPage.mDocument.mStyleRules;
    final Map<String, String> properties = new HashMap<>();
    final VO_INK_T kind = VO_INK_T.values()[type];
    if (kind == VO_INK_T.Stroke && rules.containsKey("ink"))
    {
      properties.putAll(rules.get("ink"));
    }
    if (rules.containsKey(kind.mElement))
    {
      properties.putAll(rules.get(kind.mElement));
    }
    for (String name : styleClass.trim().split("\\s+"))
    {
      if (name.isEmpty())
      {
        continue;
      }
      if (!rules.containsKey("." + name))
      {
        throw new EngineError(EngineError.UNKNOWN_STYLE);
      }
      properties.putAll(rules.get("." + name));
    }
    return new InkStyle(properties);
  }

  /**
   * One glyph per character of the label. The first parallelogram is read as a box, (x, y) its
   * corner and (ux, uy) its width and height, and the characters share its width evenly.
   */
  public List<Glyph> createGlyphsFromLabel(List<Parallelogram> parallelograms, String label)
  {
    final Parallelogram box = parallelograms.get(0);
    final float width = box.mUx / label.length();
    final List<Glyph> glyphs = new ArrayList<>();
    for (int i = 0; i < label.length(); i++)
    {
      glyphs.add(new Glyph(label.substring(i, i + 1), new Parallelogram(box.mX + i * width, box.mY, width, 0f, 0f, box.mUy)));
    }
    return glyphs;
  }

  public LayoutItemString makeString(Glyph glyph, String style)
  {
    return new LayoutItemString(this, glyph, style);
  }

  public LayoutItemStroke makeStroke(float[] x, float[] y, String style)
  {
    return new LayoutItemStroke(this, new Path(x, y), style);
  }

  /** Returns a selection of the added item. */
  public Selection addLayoutItem(LayoutItem item)
  {
    mItems.add(item);
    modified(item.extent());
    final Selection selection = new Selection(this);
    selection.mItems.add(item);
    return selection;
  }

  public void removeLayoutItem(LayoutItem item)
  {
    if (mItems.remove(item))
    {
      modified(item.extent());
    }
  }

  /** Removes every item; the content fields are recognized again. */
  public void clear()
  {
    final Extent extent = extent();
    mItems.clear();
    modified(extent);
    mPage.getContent().recognizeAll();
  }

  Extent extent()
  {
    final Extent extent = new Extent();
    for (LayoutItem item : mItems)
    {
      extent.add(item.extent());
    }
    return extent;
  }

  void modified(Extent extent)
  {
    if (extent.getWidth() < 0f)
    {
      return;
    }
    for (Renderer renderer : mRenderers)
    {
      renderer.invalidate(new Extent(extent.getXMin(), extent.getYMin(), extent.getXMax(), extent.getYMax()));
    }
    for (ILayoutListener listener : mListeners)
    {
      listener.modified(this, new Extent(extent.getXMin(), extent.getYMin(), extent.getXMax(), extent.getYMax()));
    }
  }

  /** A handle of the stand-in is its object, so it is always valid. */
  public boolean valid()
  {
    return true;
  }

  public void setViewPort(Rectangle viewPort)
  {
    mViewPort = viewPort;
  }

  public void addLayoutListener(ILayoutListener listener)
  {
    mListeners.add(listener);
  }

  public void removeLayoutListener(ILayoutListener listener)
  {
    mListeners.remove(listener);
  }

  public void delete()
  {
  }
}
