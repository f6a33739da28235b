package com.evtatec.atk.math.widget.actions;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtatec.atk.core.CaptureInfo;
import com.evtatec.atk.math.widget.views.grid.ReferenceLineInfos;

/**
 * Runs the controller's messages on the main thread: 1 configuration began, 2 ended, 3 error, 4
 * recognition ended, 5 erase gesture, 6 angle unit used, 7 baseline, 8 developer option, 10
 * undo/redo state, 11 save and restore, 12 content may be empty, 13 clear, 14 solve, 15 delayed
 * solve, 16 settings changed, 17 configure, 18-21 pen down, move, up, abort, and 22-25 the same
 * for the controller's own (base) pen events.
 */
public class ActionsHandler extends Handler
{
  private IMathWidgetActions.ActionsListener mListener;

  public ActionsHandler(IMathWidgetActions.ActionsListener listener)
  {
    super(Looper.getMainLooper());
    mListener = listener;
  }

  @Override
  public void handleMessage(Message msg)
  {
    final IMathWidgetActions.ActionsListener listener = mListener;
    if (listener == null)
    {
      return;
    }
    switch (msg.what)
    {
      case 1:
        listener.recoConfigurationBegin();
        break;
      case 2:
        listener.recoConfigurationEnd();
        break;
      case 3:
        listener.recoConfigurationError((String) msg.obj);
        break;
      case 4:
        listener.recoEnd();
        break;
      case 5:
        listener.erasedGestureDone();
        break;
      case 6:
        listener.onTrigonometricFunctionUsed((Boolean) msg.obj);
        break;
      case 7:
        listener.updateReferenceLine((ReferenceLineInfos) msg.obj);
        break;
      case 8:
        listener.updateDevOption((Boolean) msg.obj);
        break;
      case 10:
        listener.undoRedoStateChanged();
        break;
      case 11:
        listener.stackSaveRestoreContent();
        break;
      case 12:
        listener.clearView();
        break;
      case 13:
        listener.clear((Boolean) msg.obj);
        break;
      case 14:
        listener.solve();
        break;
      case 15:
        listener.internalSolve((Boolean) msg.obj);
        break;
      case 16:
        listener.onSettingsChanged();
        break;
      case 17:
        final Bundle b = msg.getData();
        listener.configure(b.getString("BUNDLE_NAME"), b.getString("CONFIG_NAME"));
        break;
      case 18:
      case 22:
        listener.penDownPerformed((CaptureInfo) msg.obj, msg.what == 22);
        break;
      case 19:
      case 23:
        listener.penMovePerformed((CaptureInfo) msg.obj, msg.what == 23);
        break;
      case 20:
      case 24:
        listener.penUpPerformed((CaptureInfo) msg.obj, msg.what == 24);
        break;
      case 21:
      case 25:
        listener.penAbortPerformed(msg.what == 25);
        break;
      default:
        break;
    }
  }

  /** Drops every queued message and posted task. */
  public void removeMessages()
  {
    removeCallbacksAndMessages(null);
  }

  /** Detaches the controller: messages still queued do nothing. */
  public void release()
  {
    mListener = null;
  }
}
