package com.evtatec.atk.math.widget.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.evtatec.atk.core.CaptureInfo;
import com.evtatec.atk.math.MathPen;
import com.evtatec.atk.math.widget.controller.MathWidgetController;

/**
 * Takes the touch events (and the simulated ones) to the math pen, in view pixels, then to the
 * private pen listener. With palm rejection only one pointer writes: the leftmost (the rightmost for
 * a left hand) of those down; when another one takes over, the stroke in progress is aborted, and
 * the listener hears that abort as the widget's own (base) event.
 */
public class InkCaptureView extends View
{
  private MathPen mMathPen;
  private MathWidgetController.OnPrivatePenListener mOnPrivatePenListener;
  private boolean mPalmRejection;
  private boolean mPalmRejectionLeftHanded;
  /** The pointer that writes with palm rejection, -1 for none. */
  private int mPointerId = -1;

  public InkCaptureView(Context context)
  {
    super(context);
  }

  public void setMathPen(MathPen mathPen)
  {
    mMathPen = mathPen;
  }

  public void setOnPrivatePenListener(MathWidgetController.OnPrivatePenListener listener)
  {
    mOnPrivatePenListener = listener;
  }

  public void setPalmRejectionEnabled(boolean enabled)
  {
    mPalmRejection = enabled;
  }

  public void setPalmRejectionLeftHanded(boolean leftHanded)
  {
    mPalmRejectionLeftHanded = leftHanded;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    if (mMathPen == null)
    {
      return false;
    }
    final int action = event.getActionMasked();
    if (!mPalmRejection)
    {
      if (action == MotionEvent.ACTION_MOVE)
      {
        for (int i = 0; i < event.getHistorySize(); i++)
        {
          _handleEvent(action, event.getHistoricalX(i), event.getHistoricalY(i), event.getHistoricalPressure(i), event.getHistoricalEventTime(i), false);
        }
      }
      _handleEvent(action, event.getX(), event.getY(), event.getPressure(), event.getEventTime(), false);
      return true;
    }
    switch (action)
    {
      case MotionEvent.ACTION_DOWN:
        mPointerId = event.getPointerId(0);
        _handleEvent(action, event.getX(0), event.getY(0), event.getPressure(0), event.getEventTime(), false);
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
      {
        final int index = _writingPointerIndex(event);
        if (event.getPointerId(index) != mPointerId)
        {
          _handleEvent(MotionEvent.ACTION_CANCEL, 0f, 0f, 0f, event.getEventTime(), true);
          mPointerId = event.getPointerId(index);
          _handleEvent(MotionEvent.ACTION_DOWN, event.getX(index), event.getY(index), event.getPressure(index), event.getEventTime(), false);
        }
        break;
      }
      case MotionEvent.ACTION_MOVE:
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_UP:
      {
        final int index = mPointerId == -1 ? -1 : event.findPointerIndex(mPointerId);
        if (index == -1 || (action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() != index))
        {
          break;
        }
        for (int i = 0; i < event.getHistorySize(); i++)
        {
          _handleEvent(MotionEvent.ACTION_MOVE, event.getHistoricalX(index, i), event.getHistoricalY(index, i), event.getHistoricalPressure(index, i), event.getHistoricalEventTime(i), false);
        }
        final int penAction = action == MotionEvent.ACTION_MOVE ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
        _handleEvent(penAction, event.getX(index), event.getY(index), event.getPressure(index), event.getEventTime(), false);
        if (penAction == MotionEvent.ACTION_UP)
        {
          mPointerId = -1;
        }
        break;
      }
      case MotionEvent.ACTION_CANCEL:
        _handleEvent(action, 0f, 0f, 0f, event.getEventTime(), false);
        mPointerId = -1;
        break;
      default:
        break;
    }
    return true;
  }

  /** The leftmost pointer, or the rightmost one for a left hand. */
  private int _writingPointerIndex(MotionEvent event)
  {
    int best = 0;
    for (int i = 1; i < event.getPointerCount(); i++)
    {
      if (mPalmRejectionLeftHanded ? event.getX(i) > event.getX(best) : event.getX(i) < event.getX(best))
      {
        best = i;
      }
    }
    return best;
  }

  /** The coordinates are view pixels and w the pressure; simulated events are handled as touches. */
  public void simulateTouchEvent(int action, CaptureInfo info)
  {
    if (mMathPen != null)
    {
      _handleEvent(action, info.getX(), info.getY(), info.getW(), info.getT(), false);
    }
  }

  private void _handleEvent(int action, float x, float y, float pressure, long time, boolean isBase)
  {
    // The listener gets a record of its own for each event, since its messages are read later.
    final CaptureInfo info = new CaptureInfo();
    info.setX(x);
    info.setY(y);
    info.setW(pressure);
    info.setT(time);
    final MathWidgetController.OnPrivatePenListener listener = mOnPrivatePenListener;
    switch (action)
    {
      case MotionEvent.ACTION_DOWN:
        mMathPen.penDown(info);
        if (listener != null)
          listener.onPenDown(info, isBase);
        break;
      case MotionEvent.ACTION_MOVE:
        mMathPen.penMove(info);
        if (listener != null)
          listener.onPenMove(info, isBase);
        break;
      case MotionEvent.ACTION_UP:
        mMathPen.penUp(info);
        if (listener != null)
          listener.onPenUp(info, isBase);
        break;
      case MotionEvent.ACTION_CANCEL:
        mMathPen.penAbort();
        if (listener != null)
          listener.onPenAbort(isBase);
        break;
      default:
        break;
    }
  }
}
