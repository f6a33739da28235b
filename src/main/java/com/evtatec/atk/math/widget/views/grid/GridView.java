/*
 * Holds reference-line and padding state set from outside and draws it in onDraw. updateBaseline
 * uses postInvalidate, so it may be called from a thread other than the main one; the style,
 * developer and padding setters call invalidate and belong on the main thread. A size change asks
 * the listener to build the grid, and the GridParam it returns is not kept here.
 */
package com.evtatec.atk.math.widget.views.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;

import com.evtatec.atk.math.widget.config.Config;

/**
 * Draws the baseline the symbols sit on. With the developer option it also draws the midline and
 * the padding the beautified result keeps.
 */
public class GridView extends View
{
  public interface GridViewListener
  {
    GridParam buildGrid(int width, int height);
  }

  private final Paint mBaselinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint mDevPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private GridViewListener mListener;
  /**
   * -1 means no baseline yet, and onDraw skips the line; any value of 0 or more is drawn.
   */
  private float mBaseline = -1f;
  /**
   * How far above the baseline the developer midline is drawn, in pixels.
   */
  private float mMidlineShift;
  private boolean mDevOption;
  /**
   * Each ratio is a fraction of the view's width for left and right, or of its height for top and
   * bottom.
   */
  private float mPaddingRatioLeft = Config.PADDING_RATIO_LEFT;
  private float mPaddingRatioTop = Config.PADDING_RATIO_TOP;
  private float mPaddingRatioRight = Config.PADDING_RATIO_RIGHT;
  private float mPaddingRatioBottom = Config.PADDING_RATIO_BOTTOM;

  public GridView(Context context)
  {
    super(context);
    mBaselinePaint.setStyle(Paint.Style.STROKE);
    mBaselinePaint.setColor(Config.BASELINE_COLOR);
    mBaselinePaint.setStrokeWidth(Config.BASELINE_THICKNESS);
    mDevPaint.setStyle(Paint.Style.STROKE);
    mDevPaint.setColor(Color.RED);
  }

  public void setListener(GridViewListener listener)
  {
    mListener = listener;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    if (mListener != null)
    {
      mListener.buildGrid(w, h);
    }
  }

  public void updateBaseline(float baseline, float midlineShift)
  {
    mBaseline = baseline;
    mMidlineShift = midlineShift;
    postInvalidate();
  }

  public void setBaselineColor(int color)
  {
    mBaselinePaint.setColor(color);
    invalidate();
  }

  public void setBaselineThickness(int thickness)
  {
    mBaselinePaint.setStrokeWidth(thickness);
    invalidate();
  }

  public void setBaselineStyle(DashPathEffect effect)
  {
    mBaselinePaint.setPathEffect(effect);
    invalidate();
  }

  public void setDevOption(boolean enabled)
  {
    mDevOption = enabled;
    invalidate();
  }

  public void setPaddingRatioLeft(float ratio)
  {
    mPaddingRatioLeft = ratio;
    invalidate();
  }

  public void setPaddingRatioTop(float ratio)
  {
    mPaddingRatioTop = ratio;
    invalidate();
  }

  public void setPaddingRatioRight(float ratio)
  {
    mPaddingRatioRight = ratio;
    invalidate();
  }

  public void setPaddingRatioBottom(float ratio)
  {
    mPaddingRatioBottom = ratio;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    if (mBaseline >= 0f)
    {
      canvas.drawLine(0f, mBaseline, getWidth(), mBaseline, mBaselinePaint);
    }
    if (mDevOption)
    {
      // The beautified result keeps a quarter of each padding ratio of the side, as the controller lays it out.
      final float w = getWidth();
      final float h = getHeight();
      // For a 400 by 200 view with a left ratio of 0.2, the rectangle's left edge is 400 × 0.2 / 4
      // = 20 pixels.
      canvas.drawRect(w * mPaddingRatioLeft / 4f, h * mPaddingRatioTop / 4f, w - w * mPaddingRatioRight / 4f, h - h * mPaddingRatioBottom / 4f, mDevPaint);
      // Subtracting the shift moves the midline up, since y grows downward.
      canvas.drawLine(0f, mBaseline - mMidlineShift, w, mBaseline - mMidlineShift, mDevPaint);
    }
  }
}
