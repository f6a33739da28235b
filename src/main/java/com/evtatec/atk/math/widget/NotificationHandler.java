/*
 * Routes MathWidget's notifications to the listeners currently set, on the main thread. The
 * message code picks the callback, and obj carries its argument. Setters may replace listeners at
 * any time, and a message whose listener is null when it is handled is dropped. release empties
 * both the queue and the listeners.
 */
package com.evtatec.atk.math.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtatec.atk.core.CaptureInfo;

/**
 * Delivers MathWidget's messages to its listeners on the main thread: 1 configure begin, 2
 * configure end, 3 configure error, 4 recognition begin, 5 recognition end, 6 erase done, 7 pen up,
 * 8 pen down, 9 pen move, 10 pen abort, 12 trigonometric function used, 13 undo/redo state changed.
 */
class NotificationHandler extends Handler
{
  private final MathWidgetApi mWidget;

  private MathWidgetApi.OnConfigureListener mOnConfigureListener;
  private MathWidgetApi.OnRecognitionListener mOnRecognitionListener;
  private MathWidgetApi.OnGestureListener mOnGestureListener;
  private MathWidgetApi.OnPenListener mOnPenListener;
  private MathWidgetApi.OnSolvingListener mOnSolvingListener;
  private MathWidgetApi.OnUndoRedoListener mOnUndoRedoListener;

  NotificationHandler(MathWidgetApi widget)
  {
    // Bound to the main looper, so callbacks run on the UI thread whichever thread sends the
    // message.
    super(Looper.getMainLooper());
    mWidget = widget;
  }

  @Override
  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
      case 1:
        if (mOnConfigureListener != null)
          mOnConfigureListener.onConfigurationBegin(mWidget);
        break;
      case 2:
      // Codes 2 and 3 share one callback, and the code itself gives success: true for 2, false for
      // 3. Neither message needs an obj.
      case 3:
        if (mOnConfigureListener != null)
          mOnConfigureListener.onConfigurationEnd(mWidget, msg.what == 2);
        break;
      case 4:
        if (mOnRecognitionListener != null)
          mOnRecognitionListener.onRecognitionBegin(mWidget);
        break;
      case 5:
        if (mOnRecognitionListener != null)
          mOnRecognitionListener.onRecognitionEnd(mWidget);
        break;
      case 6:
        // obj is the erase gesture's partial flag and must be a Boolean; a null obj fails on
        // unboxing.
        if (mOnGestureListener != null)
          mOnGestureListener.onEraseGesture(mWidget, (Boolean) msg.obj);
        break;
      case 7:
        if (mOnPenListener != null)
          mOnPenListener.onPenUp(mWidget, (CaptureInfo) msg.obj);
        break;
      case 8:
        if (mOnPenListener != null)
          mOnPenListener.onPenDown(mWidget, (CaptureInfo) msg.obj);
        break;
      case 9:
        if (mOnPenListener != null)
          mOnPenListener.onPenMove(mWidget, (CaptureInfo) msg.obj);
        break;
      case 10:
        if (mOnPenListener != null)
          mOnPenListener.onPenAbort(mWidget);
        break;
      case 12:
        // obj is a Boolean telling whether the content now uses an angle.
        if (mOnSolvingListener != null)
          mOnSolvingListener.onUsingAngleUnitChanged(mWidget, (Boolean) msg.obj);
        break;
      case 13:
        if (mOnUndoRedoListener != null)
          mOnUndoRedoListener.onUndoRedoStateChanged(mWidget);
        break;
      // Code 11 and any unknown code fall here and are ignored.
      default:
        break;
    }
  }

  void setOnConfigureListener(MathWidgetApi.OnConfigureListener listener)
  {
    mOnConfigureListener = listener;
  }

  void setOnRecognitionListener(MathWidgetApi.OnRecognitionListener listener)
  {
    mOnRecognitionListener = listener;
  }

  void setOnGestureListener(MathWidgetApi.OnGestureListener listener)
  {
    mOnGestureListener = listener;
  }

  /**
   * Exposes the current pen listener, which is null when unset or after release.
   */
  MathWidgetApi.OnPenListener getOnPenListener()
  {
    return mOnPenListener;
  }

  void setOnPenListener(MathWidgetApi.OnPenListener listener)
  {
    mOnPenListener = listener;
  }

  void setOnSolvingListener(MathWidgetApi.OnSolvingListener listener)
  {
    mOnSolvingListener = listener;
  }

  void setOnUndoRedoListener(MathWidgetApi.OnUndoRedoListener listener)
  {
    mOnUndoRedoListener = listener;
  }

  /** Drops the queued messages and the listeners. */
  void release()
  {
    // A null token removes all pending messages and callbacks, so nothing queued before release
    // reaches a listener.
    removeCallbacksAndMessages(null);
    mOnConfigureListener = null;
    mOnRecognitionListener = null;
    mOnGestureListener = null;
    mOnPenListener = null;
    mOnSolvingListener = null;
    mOnUndoRedoListener = null;
  }
}
