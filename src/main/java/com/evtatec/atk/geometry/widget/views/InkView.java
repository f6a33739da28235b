/*
 * Keeps an offscreen ARGB bitmap the size of the view, which the renderer fills for a given
 * extent; onDraw shows it by copying the bitmap. configure attaches the tool, layout and renderer
 * and sets the layout viewport to the current view size. onSizeChanged replaces the bitmap and
 * redraws the whole area. Swapping and drawing both lock the current bitmap canvas, and drawExtent
 * ends with postInvalidate.
 */
package com.evtatec.atk.geometry.widget.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.evtatec.atk.core.Extent;
import com.evtatec.atk.core.Layout;
import com.evtatec.atk.core.Point;
import com.evtatec.atk.core.Rectangle;
import com.evtatec.atk.core.Renderer;
import com.evtatec.atk.core.ViewTransform;
import com.evtatec.atk.geom.GeometryComponent;

/**
 * Draws the strokes in a bitmap, which is then displayed on the view.
 */
class InkView extends View
{

  protected final static boolean DBG = false;
  protected static final String TAG = "InkView";

  // this bitmap is used as a cache of the rendered capture
  protected Bitmap mBitmap;
  protected Canvas mBitmapCanvas;
  protected final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  protected final ViewTransform mTransform;
  protected Extent mDefaultExtent;
  protected GeometryComponent mGeometryComponent;
  protected Layout mLayout;
  protected Renderer mRenderer;

  public InkView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

  public InkView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    if (isInEditMode())
    {
      mTransform = null;
    }
    else
    {
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      mTransform = new ViewTransform(metrics.xdpi, metrics.ydpi);
    }
    setWillNotDraw(false);
  }

  public void configure(GeometryComponent tool, Layout layout, Renderer renderer)
  {
    // If any argument is missing, everything is detached rather than partly configured.
    if (layout == null || tool == null || renderer == null)
    {
      release();
      return;
    }

    // Uses the current size, which is 0 by 0 if the view has not been laid out yet.
    Rectangle viewPort = new Rectangle(0.0f, 0.0f, getWidth(), getHeight());
    mGeometryComponent = tool;
    mLayout = layout;
    mLayout.setViewPort(viewPort);
    viewPort.delete();
    mRenderer = renderer;
  }

  /**
   * Release every object attached to it, but doesn't delete them
   */
  public void release()
  {
    mGeometryComponent = null;
    mLayout = null;
    mRenderer = null;
  }

  public void delete()
  {
    mBitmapCanvas = null;
    if(null!=mBitmap)
    {
      // recycle frees the pixel memory, so the field is cleared to keep onDraw from using it.
      mBitmap.recycle();
      mBitmap = null;
    }
    if(null!=mDefaultExtent) mDefaultExtent.delete();
    mGeometryComponent = null;
    mLayout = null;
    mRenderer = null;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    if (isInEditMode()) { return; }

    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Canvas bitmapCanvas = new Canvas(bitmap);

    Bitmap oldBitmap = mBitmap;
    if (oldBitmap == null)
    {
      mBitmap = bitmap;
      mBitmapCanvas = bitmapCanvas;
    }
    else
    {
      // Locks the old canvas while the fields change, so a drawExtent or onDraw holding it
      // finishes first; the old bitmap is recycled only after the swap.
      synchronized (mBitmapCanvas)
      {
        mBitmap = bitmap;
        mBitmapCanvas = bitmapCanvas;
      }
      oldBitmap.recycle();
    }
    if(null!=mDefaultExtent) mDefaultExtent.delete();
    // The default extent covers the whole view, from 0,0 to w,h, so the redraw repaints
    // everything.
    mDefaultExtent = new Extent(0.0f, 0.0f, w, h);
    drawExtent(mDefaultExtent);
  }

  public Point getCaptureSize() { return mTransform.imap(getWidth(), getHeight()); }

  @Override
  protected void onDraw(Canvas canvas)
  {
    if (mBitmap != null)
    {
      synchronized(mBitmapCanvas)
      {
        canvas.drawBitmap(mBitmap, 0f, 0f, mBitmapPaint);
      }
    }
  }

  public void drawExtent(Extent extent)
  {
    // Does nothing before the first size change or before configure.
    if (mRenderer == null || mBitmap == null || mLayout == null) { return; }

    synchronized (mBitmapCanvas)
    {
      Point offset = mTransform.zoomOffset();
      // Local to screen translates by the zoom offset, then scales. For example, with offset
      // (10,0) and scale 2, local (5,0) becomes (15,0), then (30,0). The canvas gets the inverse
      // of this matrix.
      Matrix localToScreen = new Matrix();
      localToScreen.postTranslate(offset.getX(), offset.getY());
      localToScreen.postScale(mTransform.scaleX(), mTransform.scaleY());

      Matrix screenToLocal = new Matrix();
      localToScreen.invert(screenToLocal);

      // The matrix is set before save, so it stays in place after restore, and only the clip is
      // undone.
      mBitmapCanvas.setMatrix(screenToLocal);
      mBitmapCanvas.save();

      mBitmapCanvas.clipRect(extent.getXMin(), extent.getYMin(), extent.getXMax(), extent.getYMax());
      // Clears only the clipped extent to transparent before the renderer paints it again.
      mBitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
      mRenderer.drawCapture(extent, mBitmapCanvas);

      mBitmapCanvas.restore();
    }
    postInvalidate();
  }
}
