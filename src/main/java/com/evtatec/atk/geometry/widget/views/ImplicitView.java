package com.evtatec.atk.geometry.widget.views;

import android.content.Context;
import android.util.AttributeSet;

import com.evtatec.atk.core.Extent;

/**
 * The middle layer: draws the temporary items (the implicit constraint markers) in its bitmap. GeometryView
 * fades it out after a recognition unless the implicit display is persistent.
 */
class ImplicitView extends InkView
{

  private final static boolean DBG = false;
  private static final String TAG = "ImplicitView";

  public ImplicitView(Context context, AttributeSet attrs) { super(context, attrs, 0); }

  @Override
  protected void drawLayer(Extent extent)
  {
    mRenderer.drawTemporaries(extent, mBitmapCanvas);
  }
}
