package com.evtatec.atk.geometry.widget.views;

import android.content.Context;
import android.util.AttributeSet;

import com.evtatec.atk.core.Extent;

/**
 * The bottom layer: draws the layout's document items (the kept strokes and shapes) in its bitmap.
 */
class StaticView extends InkView
{

  private final static boolean DBG = false;
  private static final String TAG = "StaticView";

  public StaticView(Context context, AttributeSet attrs) { super(context, attrs, 0); }

  @Override
  protected void drawLayer(Extent extent)
  {
    mRenderer.commitDraw(mRenderer.draw(extent, mBitmapCanvas));
  }
}
