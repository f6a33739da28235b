/*
 * Repaints one rectangle of the bottom layer's bitmap with the renderer's document items while
 * holding the bitmap canvas lock, then requests a view redraw.
 */
package com.evtatec.atk.geometry.widget.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.evtatec.atk.core.Extent;
import com.evtatec.atk.core.Point;

/**
 * The bottom layer: draws the layout's document items (the kept strokes and shapes) in its bitmap.
 */
class StaticView extends InkView
{

  private final static boolean DBG = false;
  private static final String TAG = "StaticView";

  public StaticView(Context context, AttributeSet attrs) { super(context, attrs, 0); }

  @Override
  public void drawExtent(Extent extent)
  {
    if (mRenderer == null || mBitmap == null || mLayout == null) { return; }

    synchronized (mBitmapCanvas)
    {
      // Same local-to-screen mapping as the ink layer.
      Point offset = mTransform.zoomOffset();
      // Maps p to (p + offset) × scale: with offset (10, 20) and scale 2, the point (0, 0) goes to
      // (20, 40). The canvas gets the inverse of this matrix.
      Matrix localToScreen = new Matrix();
      localToScreen.postTranslate(offset.getX(), offset.getY());
      localToScreen.postScale(mTransform.scaleX(), mTransform.scaleY());

      Matrix screenToLocal = new Matrix();
      localToScreen.invert(screenToLocal);

      mBitmapCanvas.setMatrix(screenToLocal);
      // Saved after the matrix is set, so restore drops the clip but keeps the matrix.
      mBitmapCanvas.save();

      mBitmapCanvas.clipRect(extent.getXMin(), extent.getYMin(), extent.getXMax(), extent.getYMax());
      // Clears only the clipped extent to transparent before those items are drawn again.
      mBitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
      mRenderer.commitDraw(mRenderer.draw(extent, mBitmapCanvas));

      mBitmapCanvas.restore();
    }
    postInvalidate();
  }
}
