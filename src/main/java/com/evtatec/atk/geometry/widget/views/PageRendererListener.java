/*
 * Acts as the renderer's drawing target and as its invalidation sink. When a layer redraws an
 * extent, the renderer calls back the draw methods here with that layer's bitmap canvas. Stroke
 * items become an Android path through the shared stroker and are painted, rectangles and
 * background colors are painted directly, and every other item is only released. Each callback
 * deletes the native objects it receives, so none may be used after it returns. The stroker, path
 * and paint are reused across calls, and each draw reconfigures them first.
 */
package com.evtatec.atk.geometry.widget.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import com.evtatec.atk.core.Extent;
import com.evtatec.atk.core.Glyph;
import com.evtatec.atk.core.GuideData;
import com.evtatec.atk.core.IPageView;
import com.evtatec.atk.core.InkStroke;
import com.evtatec.atk.core.InkStyle;
import com.evtatec.atk.core.LayoutGroup;
import com.evtatec.atk.core.LayoutItemArc;
import com.evtatec.atk.core.LayoutItemDecoration;
import com.evtatec.atk.core.LayoutItemLine;
import com.evtatec.atk.core.LayoutItemObject;
import com.evtatec.atk.core.LayoutItemPoint;
import com.evtatec.atk.core.LayoutItemString;
import com.evtatec.atk.core.LayoutItemStroke;
import com.evtatec.atk.core.Rectangle;
import com.evtatec.atk.core.Transform;
import com.evtatec.atk.core.ui.AndroidStroker;
import com.evtatec.atk.core.ui.IStroker;
import com.evtatec.atk.core.ui.utils.AtkConvertor;
import com.evtatec.atk.geom.GeometryComponent;

import java.util.List;

/**
 * The page view the renderer draws through: it draws the items on the canvas of the layer being
 * redrawn, and turns the renderer's invalidations into redraws of the attached layers. GeometryView
 * attaches and detaches the layers through the package fields.
 */
class PageRendererListener implements IPageView<Canvas>
{

  private static final String TAG = "PageRendererListener";
  private static final boolean DBG = false;

  /**
   * A layer set to null is not redrawn.
   */
  StaticView        mStaticView;
  ImplicitView      mImplicitView;
  InkView           mInkView;
  GeometryComponent mTool;

  /**
   * Reused for every path; _drawPath sets its width and stroking mode from each style before use.
   */
  private final AndroidStroker mStroker = new AndroidStroker(0f, IStroker.Stroking.FELT_PEN);
  /**
   * Receives the stroker's output and is reset after each draw, so outlines from different items
   * never accumulate.
   */
  private final Path           mPath    = new Path();
  private final Paint          mPaint   = new Paint(Paint.ANTI_ALIAS_FLAG);

  public PageRendererListener(Context context)
  {
  }

  /**
   * Redraws each attached layer in full.
   */
  @Override
  public void invalidate(int layoutGroupId)
  {
    if (DBG)
    {
      Log.d(TAG, "invalidate all, group " + layoutGroupId);
    }
    // The array is rebuilt on each call, so a layer detached since the last invalidation is
    // skipped. Layers redraw in order: static, implicit, ink.
    InkView[] layers = { mStaticView, mImplicitView, mInkView };
    for (InkView layer : layers)
    {
      // mDefaultExtent is set at the layer's first size change; before that it has no bitmap.
      if (layer != null && layer.mDefaultExtent != null)
      {
        layer.drawExtent(layer.mDefaultExtent);
      }
    }
  }

  /**
   * Redraws the extent in each attached layer. The extent is deleted here.
   */
  @Override
  public void invalidate(Extent extent, int layoutGroupId)
  {
    if (extent == null)
    {
      return;
    }
    // The group id is not consulted, so every attached layer redraws the same extent. StaticView
    // and ImplicitView return early while they lack a renderer, bitmap or layout.
    InkView[] layers = { mStaticView, mImplicitView, mInkView };
    for (InkView layer : layers)
    {
      if (layer != null)
      {
        layer.drawExtent(extent);
      }
    }
    // Deleted only after the loop, because every layer reads its bounds; no layer may keep it.
    extent.delete();
  }

  @Override
  public void draw(int color, Canvas output)
  {
    output.drawColor(color);
  }

  @Override
  public void draw(InkStroke inkStroke, InkStyle style, int[] tags, Canvas output, Transform transform)
  {
    _drawPath(inkStroke.getPath(), style, output);
    // Deleted after _drawPath has taken its path, which _drawPath deletes itself.
    inkStroke.delete();
    _delete(style, transform);
  }

  @Override
  public void draw(LayoutItemStroke layoutItemStroke, InkStyle style, int[] tags, Canvas output, Transform transform)
  {
    _drawPath(layoutItemStroke.getPath(), style, output);
    layoutItemStroke.delete();
    _delete(style, transform);
  }

  @Override
  public void draw(LayoutItemLine layoutItemLine, InkStyle style, int[] tags, Canvas output, Transform transform)
  {
    // Lines, arcs and points are released without painting anything on the canvas.
    layoutItemLine.delete();
    _delete(style, transform);
  }

  @Override
  public void draw(LayoutItemArc layoutItemArc, InkStyle style, int[] tags, Canvas output, Transform transform)
  {
    layoutItemArc.delete();
    _delete(style, transform);
  }

  @Override
  public void draw(LayoutItemPoint layoutItemPoint, InkStyle style, int[] tags, Canvas output, Transform transform)
  {
    layoutItemPoint.delete();
    _delete(style, transform);
  }

  @Override
  public void draw(LayoutItemString layoutItemString, List<Glyph> glyphs, List<InkStyle> glyphStyles, int[] tags,
      Canvas output, Transform transform)
  {
    layoutItemString.delete();
    // The glyph list may be null; when it is present, each glyph is a native object deleted one by
    // one.
    if (glyphs != null)
    {
      for (Glyph glyph : glyphs)
      {
        glyph.delete();
      }
    }
    _delete(null, transform);
  }

  @Override
  public void draw(LayoutItemObject layoutItemObject, String type, String attrs, Rectangle rect, Transform transform,
      Canvas output)
  {
    layoutItemObject.delete();
    if (rect != null) rect.delete();
    _delete(null, transform);
  }

  @Override
  public void draw(Rectangle rect, InkStyle style, int[] tags, Canvas output)
  {
    // Rectangles always use the fill paint, whatever the brush.
    _preparePaint(style, false);
    output.drawRect(AtkConvertor.toRectF(rect), mPaint);
    rect.delete();
    _delete(style, null);
  }

  @Override
  public void draw(GuideData guideData, InkStyle style, Canvas output)
  {
    guideData.delete();
    _delete(style, null);
  }

  @Override
  public void draw(LayoutItemDecoration decoration, InkStyle style, int[] tags, Canvas output, Transform transform)
  {
    decoration.delete();
    _delete(style, transform);
  }

  @Override
  public void drawSelection(com.evtatec.atk.core.Path path, Canvas output)
  {
    if (path != null) path.delete();
  }

  @Override
  public void groupChanged(LayoutGroup layoutGroup, Canvas output)
  {
    layoutGroup.delete();
  }

  /**
   * A brush named "dashed" draws the path's line with dashes; any other brush fills its outline.
   */
  private void _preparePaint(InkStyle style, boolean dashed)
  {
    mPaint.setColor(style.getColor());
    mPaint.setStrokeWidth(style.getWidth());
    mPaint.setStyle(dashed ? Paint.Style.STROKE : Paint.Style.FILL);
    // Dashes are three widths on and two widths off, starting at phase 0, so a width of 2 gives
    // 6-unit dashes with 4-unit gaps. A null effect removes any dash left from an earlier item.
    mPaint.setPathEffect(dashed ? new DashPathEffect(new float[] { 3 * style.getWidth(), 2 * style.getWidth() }, 0) : null);
  }

  private void _drawPath(com.evtatec.atk.core.Path path, InkStyle style, Canvas output)
  {
    // The brush test ignores case. A dashed brush is stroked as a polyline and drawn as a line;
    // any other brush becomes a felt-pen outline that is filled.
    boolean dashed = "dashed".equalsIgnoreCase(style.getBrush());
    _preparePaint(style, dashed);
    mStroker.setWidth(style.getWidth());
    mStroker.setStroking(dashed ? IStroker.Stroking.POLYLINE : IStroker.Stroking.FELT_PEN);
    mStroker.stroke(path, mPath);
    output.drawPath(mPath, mPaint);
    mPath.reset();
    path.delete();
  }

  private void _delete(InkStyle style, Transform transform)
  {
    if (style != null) style.delete();
    if (transform != null) transform.delete();
  }
}
