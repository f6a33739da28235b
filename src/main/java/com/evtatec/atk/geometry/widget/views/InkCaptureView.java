/*
 * Turns Android touch events into pen down, move, up and abort calls on the attached tool.
 * Coordinates are converted through a ViewTransform built from the display dpi, and each call is
 * mirrored to an optional listener with raw view pixels. onTouchEvent picks one of two paths. With
 * palm rejection it tracks a single pointer id and switches to the leftmost pointer (rightmost
 * when left-handed) when another pointer lands. Without it, it forwards the primary pointer as is.
 * Both paths, and simulateTouchEvent, go through _handleEvent, which refills the same two
 * CaptureInfo objects on every event.
 */
package com.evtatec.atk.geometry.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import com.evtatec.atk.core.CaptureInfo;
import com.evtatec.atk.core.Point;
import com.evtatec.atk.core.ViewTransform;
import com.evtatec.atk.geom.GeometryComponent;
import com.evtatec.atk.geometry.widget.GeometryWidget;

/**
 * Capture ink events on the surface, transmit the raw events to the tool.
 */
public class InkCaptureView
    extends View
{

  private final static String TAG = "GeometryWidget";
  private final static boolean DBG = true;
  private final static boolean HANDLE_POINTER_HISTORY = true;


  /**
   * Passed to the listener with raw view coordinates. It is overwritten by the next event, so a
   * listener that keeps it sees later values.
   */
  private final CaptureInfo mInfosForCB = new CaptureInfo();
  /**
   * Passed to the tool with coordinates mapped through mTransform; it is overwritten on each
   * event.
   */
  private final CaptureInfo mInfos = new CaptureInfo();
  private boolean mPalmRejection = false;
  private boolean mPalmRejectionLeftHanded = false;
  private ViewTransform     mTransform;
  private GeometryComponent mTool;
  private GeometryWidget.OnPrivatePenListener mOnPrivatePenListener;
  /**
   * Id of the pointer currently drawing in palm-rejection mode, or -1 when none is tracked.
   */
  private int               mCurrentEventPointerId = -1;
  /**
   * X in view pixels of the last point handled. It is the starting threshold when choosing a new
   * leftmost pointer.
   */
  private float             mLastX; // Not for time duration checking, only for location

  public InkCaptureView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

  public InkCaptureView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);

    // compute the dpi based on display
    // the dpi is necessary to convert the physical real size of the input to pixel size
    if(!isInEditMode())
    {
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      // In the layout editor mTransform stays null, so onTouchEvent returns false there.
      mTransform = new ViewTransform(metrics.xdpi, metrics.ydpi);
    }
  }

  public void setPalmRejection(boolean enabled, boolean leftHanded)
  {
    mPalmRejection = enabled;
    mPalmRejectionLeftHanded = leftHanded;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Returning false before a transform and a tool exist leaves the gesture unconsumed.
    if(null==mTransform || null==mTool) return false;

    if(mPalmRejection)
    {
      return _onTouchEventPalmRejection(event);
    }
    else
    {
      return _onTouchEventNoPalmRejection(event);
    }
  }

  private void _storeLastEventAttributes(float x, float y, float redirectedP, long time)
  {
    mLastX = x;
  }


  /**
   * Simple palm rejection to test the support of multi touch.
   *
   * @param event the event recieved by the view
   * @return true is the event has been handle
   */
  public boolean _onTouchEventPalmRejection(MotionEvent event)
  {
    int iPointerIndex;
    int iPointerId;
    int iActionIndex;
    float x, y, redirectedP;
    long time;
    switch (MotionEventCompat.getActionMasked(event))
    {
    case MotionEvent.ACTION_DOWN:
    {
      // The first pointer of a gesture always becomes the tracked one.
      mCurrentEventPointerId = MotionEventCompat.getPointerId(event, 0);
      _handleEvent(MotionEvent.ACTION_DOWN,
          MotionEventCompat.getX(event, 0),
          MotionEventCompat.getY(event, 0),
          event.getPressure(0),
          event.getEventTime(),
          false);
    }
    break;

    case MotionEvent.ACTION_POINTER_DOWN:
    {
      // find the leftmost finger (the rightmost one when left-handed)
      int nPointers = MotionEventCompat.getPointerCount(event);
      // Starting from the tracked pointer and the last x means a new pointer wins only if it is
      // strictly further left, or further right when left-handed. For example, with last x 300 and
      // pointers at 300 and 120, not left-handed, 120 < 300, so the pointer at 120 is chosen.
      int iLeftMostPointerId = mCurrentEventPointerId; // current as default
      float fLeft = mLastX;
      for (int iPointer = 0; iPointer < nPointers; iPointer++)
      {
        iPointerId = MotionEventCompat.getPointerId(event, iPointer);
        float fX = MotionEventCompat.getX(event, iPointer);
        if ((mPalmRejectionLeftHanded && fX > fLeft) ||
            (!mPalmRejectionLeftHanded && fX < fLeft))
        {
          fLeft = fX;
          iLeftMostPointerId = iPointerId;
        }
      }

      // if a new pen is on the left side, remove previous touch/pen and attach the new one
      if (iLeftMostPointerId != mCurrentEventPointerId)
      {
        // Aborts the current stroke on the tool before starting a new one at the chosen pointer,
        // so the old pointer's stroke does not continue.
        _abortPreviousEvent();
        iPointerIndex = MotionEventCompat.findPointerIndex(event, iLeftMostPointerId);
        _handleEvent(MotionEvent.ACTION_DOWN,
            MotionEventCompat.getX(event, iPointerIndex),
            MotionEventCompat.getY(event, iPointerIndex),
            event.getPressure(iPointerIndex),
            event.getEventTime(),
            false);
        // From here on, MOVE and UP follow this id, and the previous pointer is ignored.
        mCurrentEventPointerId = iLeftMostPointerId;
      }
    }
    break;

    case MotionEvent.ACTION_POINTER_UP:
    {
      // end the stroke only when the tracked pointer is lifted
      iActionIndex = MotionEventCompat.getActionIndex(event);
      iPointerId = MotionEventCompat.getPointerId(event, iActionIndex);
      // Lifting any pointer other than the tracked one is ignored.
      if (iPointerId == mCurrentEventPointerId)
      {
        // Replays the batched samples of the lifted pointer before its up, so the end of the
        // stroke is kept.
        for (int i = 0; i < event.getHistorySize(); i++)
        {
          x = event.getHistoricalX(iActionIndex, i);
          y = event.getHistoricalY(iActionIndex, i);
          redirectedP = event.getHistoricalPressure(iActionIndex, i);
          time = event.getHistoricalEventTime(i);
          _handleEvent(MotionEvent.ACTION_MOVE, x, y, redirectedP, time, false);
        }
        _handleEvent(MotionEvent.ACTION_UP,
            MotionEventCompat.getX(event, iActionIndex),
            MotionEventCompat.getY(event, iActionIndex),
            event.getPressure(iActionIndex),
            event.getEventTime(),
            false);
        // No pointer is tracked now. Moves are dropped until a new down, or until a POINTER_DOWN
        // finds a pointer left of mLastX.
        mCurrentEventPointerId = -1;
      }
    }
    break;

    case MotionEvent.ACTION_UP:
    {
      // If the tracked pointer already ended through POINTER_UP, the final ACTION_UP sends
      // nothing.
      if (mCurrentEventPointerId != -1)
      {
        iPointerIndex = MotionEventCompat.findPointerIndex(event, mCurrentEventPointerId);
        // findPointerIndex gives -1 when the tracked id is not part of this event, and then the
        // event is skipped.
        if (iPointerIndex != -1)
        {
          if(HANDLE_POINTER_HISTORY)
          {
            for (int i = 0; i < event.getHistorySize(); i++)
            {
              x = event.getHistoricalX(iPointerIndex, i);
              y = event.getHistoricalY(iPointerIndex, i);
              redirectedP = event.getHistoricalPressure(iPointerIndex, i);
              time = event.getHistoricalEventTime(i);
              _handleEvent(MotionEvent.ACTION_MOVE, x, y, redirectedP, time, false);
            }
          }
          _handleEvent(MotionEvent.ACTION_UP,
              MotionEventCompat.getX(event, iPointerIndex),
              MotionEventCompat.getY(event, iPointerIndex),
              event.getPressure(iPointerIndex),
              event.getEventTime(),
              false);
          mCurrentEventPointerId = -1;
        }
      }
    }
    break;

    case MotionEvent.ACTION_MOVE:
    {
      if (mCurrentEventPointerId != -1)
      {
        iPointerIndex = MotionEventCompat.findPointerIndex(event, mCurrentEventPointerId);
        if (iPointerIndex != -1)
        {
          if(HANDLE_POINTER_HISTORY)
          {
            // A single MOVE can carry several batched samples. Each one is forwarded, oldest
            // first, with its own timestamp before the current position.
            for (int i = 0; i < event.getHistorySize(); i++)
            {
              x = event.getHistoricalX(iPointerIndex, i);
              y = event.getHistoricalY(iPointerIndex, i);
              redirectedP = event.getHistoricalPressure(iPointerIndex, i);
              time = event.getHistoricalEventTime(i);
              _handleEvent(MotionEvent.ACTION_MOVE, x, y, redirectedP, time, false);
            }
          }
          _handleEvent(MotionEvent.ACTION_MOVE,
              MotionEventCompat.getX(event, iPointerIndex),
              MotionEventCompat.getY(event, iPointerIndex),
              event.getPressure(iPointerIndex),
              event.getEventTime(),
              false);
        }
      }
    }
    break;

    case MotionEvent.ACTION_CANCEL:
    {
      // Cancel aborts the tool directly. The listener gets no onPenAbort on this path, because
      // _handleEvent is not called.
      _abortPreviousEvent();
      mCurrentEventPointerId = -1;
    }
    break;
    }
    // Returning true for every action keeps this view receiving the rest of the gesture.
    return true;
  }

  /**
   * This method handle the event as touch and doesn't take care of pointer id, so it
   * only works with one finger touch or pen.
   * For exemple you put the pen on the screen, and you add your finger. In this case, this method
   * doesn't know the difference between the pen.
   *
   * @param event the event recieved by the view
   * @return true is the event has been handle
   */
  public boolean _onTouchEventNoPalmRejection(MotionEvent event)
  {
    float x, y, redirectedP;
    long time;
    // check the entire history
    if (HANDLE_POINTER_HISTORY && event.getActionMasked() == MotionEvent.ACTION_MOVE)
    {
      for (int i = 0; i < event.getHistorySize(); i++)
      {
        x = event.getHistoricalX(i);
        y = event.getHistoricalY(i);
        redirectedP = event.getHistoricalPressure(i);
        time = event.getHistoricalEventTime(i);
        _handleEvent(MotionEvent.ACTION_MOVE, x, y, redirectedP, time, false);
      }
    }

    // handle the current location
    _handleEvent(event.getActionMasked(), event.getX(), event.getY(),
        event.getPressure(), event.getEventTime(), false);
    return true;
  }

  public void setTool(GeometryComponent tool) { mTool = tool; }

  public void simulateTouchEvent(int action, CaptureInfo info)
  {
    // Simulated coordinates are treated as view pixels and mapped like real touches; the listener
    // is told simulated is true.
    _handleEvent(action, info.getX(), info.getY(), info.getW(), info.getT(), true);
  }

  private void _handleEvent(int actionEvent, float x, float y, float redirectedP, long time, boolean simulated)
  {
    // mLastX is recorded before dispatch, including for simulated events and for actions that are
    // not dispatched.
    _storeLastEventAttributes(x, y, redirectedP, time);

    // The tool gets the mapped point, while the listener below gets the raw pixel values.
    Point p = mTransform.imap(x, y);
    mInfos.setX(p.getX());
    mInfos.setY(p.getY());
    mInfos.setW(redirectedP);
    mInfos.setT(time);

    mInfosForCB.setX(x);
    mInfosForCB.setY(y);
    mInfosForCB.setW(redirectedP);
    mInfosForCB.setT(time);

    switch (actionEvent)
    {
    case MotionEvent.ACTION_DOWN:
      // The listener is notified only when a tool is attached, so a simulated event with no tool
      // reaches no one.
      if(null!=mTool)
      {
        mTool.penDown(mInfos);
        if(null!=mOnPrivatePenListener) mOnPrivatePenListener.onPenDown(mInfosForCB, simulated);
      }
      break;

    case MotionEvent.ACTION_UP:
      if(null!=mTool)
      {
        mTool.penUp(mInfos);
        if(null!=mOnPrivatePenListener) mOnPrivatePenListener.onPenUp(mInfosForCB, simulated);
      }
      break;

    case MotionEvent.ACTION_MOVE:
      if(null!=mTool)
      {
        mTool.penMove(mInfos);
        if(null!=mOnPrivatePenListener) mOnPrivatePenListener.onPenMove(mInfosForCB, simulated);
      }
      break;

    case MotionEvent.ACTION_CANCEL:
      // Only this path notifies the listener of an abort. It is reached through
      // simulateTouchEvent, or through a CANCEL without palm rejection.
      _abortPreviousEvent();
      if(null!=mOnPrivatePenListener) mOnPrivatePenListener.onPenAbort(simulated);
      break;
    }
  }

  public void setOnPrivatePenListener(GeometryWidget.OnPrivatePenListener onPrivatePenListener)
  {
    mOnPrivatePenListener = onPrivatePenListener;
  }

  private void _abortPreviousEvent()
  {
    if(null!=mTool) mTool.penAbort();
  }
}
