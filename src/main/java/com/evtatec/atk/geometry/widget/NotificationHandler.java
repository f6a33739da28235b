/*
 * Routes the widget's notifications to whichever listeners are set, on the main thread, because
 * the handler is bound to the main looper. The widget sets listeners through the setters and posts
 * messages. Each message's what code picks the listener method, and its obj carries that method's
 * argument. release clears the queue and the listeners together. A message handled while its
 * listener is null is ignored.
 */
package com.evtatec.atk.geometry.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.evtatec.atk.core.CaptureInfo;
import com.evtatec.atk.geometry.widget.GeometryWidget.EditLabelParam;
import com.evtatec.atk.geometry.widget.GeometryWidget.EditValueParam;
import com.evtatec.atk.geometry.widget.GeometryWidgetApi.OnConfigureListener;
import com.evtatec.atk.geometry.widget.GeometryWidgetApi.OnEditingListener;
import com.evtatec.atk.geometry.widget.GeometryWidgetApi.OnPenListener;
import com.evtatec.atk.geometry.widget.GeometryWidgetApi.OnRecognitionListener;
import com.evtatec.atk.geometry.widget.GeometryWidgetApi.OnUndoRedoListener;

/**
 * Delivers the messages GeometryWidget sends to its listeners, on the main thread:
 * 1 configuration begin, 2 configuration end (obj: Boolean success), 4 recognition begin,
 * 5 recognition end, 7 pen up, 8 pen down, 9 pen move (obj: CaptureInfo), 10 pen abort,
 * 12 undo/redo state changed, 13 edit a length value, 14 edit an angle value (obj: EditValueParam),
 * 15 edit a label (obj: EditLabelParam).
 */
class NotificationHandler extends Handler
{
	/**
	 * When true, handleMessage logs each message code at debug level before dispatching it.
	 */
	private static final boolean DBG = false;

	private static final String TAG = "NotificationHandler";

	private final GeometryWidgetApi mWidget;

	private OnConfigureListener mOnConfigureListener;

	private OnRecognitionListener mOnRecognitionListener;

	private OnUndoRedoListener mOnUndoRedoListener;

	private OnEditingListener mOnEditingListener;

	private OnPenListener mOnPenListener;

	NotificationHandler(GeometryWidgetApi widget)
	{
		// Binding to the main looper makes handleMessage run on the UI thread whichever thread
		// sends, so listeners may touch views.
		super(Looper.getMainLooper());
		mWidget = widget;
	}

	void setOnConfigureListener(OnConfigureListener listener)
	{
		mOnConfigureListener = listener;
	}

	void setOnRecognitionListener(OnRecognitionListener listener)
	{
		mOnRecognitionListener = listener;
	}

	void setOnUndoRedoListener(OnUndoRedoListener listener)
	{
		mOnUndoRedoListener = listener;
	}

	void setOnEditingListener(OnEditingListener listener)
	{
		mOnEditingListener = listener;
	}

	void setOnPenListener(OnPenListener listener)
	{
		mOnPenListener = listener;
	}

	/**
	 * Gives the current pen listener, or null when none is set or after release.
	 */
	OnPenListener getOnPenListener()
	{
		return mOnPenListener;
	}

	/**
	 * Drops the pending messages and every listener: nothing is delivered afterwards.
	 */
	void release()
	{
		// A null token removes every pending message and posted callback, so no notification
		// queued before release is delivered.
		removeCallbacksAndMessages(null);
		mOnConfigureListener = null;
		mOnRecognitionListener = null;
		mOnUndoRedoListener = null;
		mOnEditingListener = null;
		mOnPenListener = null;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (DBG)
		{
			Log.d(TAG, "message " + msg.what);
		}
		switch (msg.what)
		{
		case 1:
			if (mOnConfigureListener != null)
			{
				mOnConfigureListener.onConfigurationBegin(mWidget);
			}
			break;
		// obj must be a Boolean; a null obj fails when it is unboxed into the listener's boolean
		// parameter.
		case 2:
			if (mOnConfigureListener != null)
			{
				mOnConfigureListener.onConfigurationEnd(mWidget, (Boolean) msg.obj);
			}
			break;
		case 4:
			if (mOnRecognitionListener != null)
			{
				mOnRecognitionListener.onRecognitionBegin(mWidget);
			}
			break;
		case 5:
			if (mOnRecognitionListener != null)
			{
				mOnRecognitionListener.onRecognitionEnd(mWidget);
			}
			break;
		case 7:
			if (mOnPenListener != null)
			{
				mOnPenListener.onPenUp(mWidget, (CaptureInfo) msg.obj);
			}
			break;
		case 8:
			if (mOnPenListener != null)
			{
				mOnPenListener.onPenDown(mWidget, (CaptureInfo) msg.obj);
			}
			break;
		case 9:
			if (mOnPenListener != null)
			{
				mOnPenListener.onPenMove(mWidget, (CaptureInfo) msg.obj);
			}
			break;
		case 10:
			if (mOnPenListener != null)
			{
				mOnPenListener.onPenAbort(mWidget);
			}
			break;
		case 12:
			if (mOnUndoRedoListener != null)
			{
				mOnUndoRedoListener.onUndoRedoStateChanged(mWidget);
			}
			break;
		// Codes 13 and 14 both carry an EditValueParam and differ only in the callback, length or
		// angle. The id is passed on so the listener can answer through setValue.
		case 13:
			if (mOnEditingListener != null)
			{
				EditValueParam param = (EditValueParam) msg.obj;
				mOnEditingListener.onEditLengthValue(mWidget, param.mExistingValue, param.mPosition, param.mId);
			}
			break;
		case 14:
			if (mOnEditingListener != null)
			{
				EditValueParam param = (EditValueParam) msg.obj;
				mOnEditingListener.onEditAngleValue(mWidget, param.mExistingValue, param.mPosition, param.mId);
			}
			break;
		case 15:
			if (mOnEditingListener != null)
			{
				EditLabelParam param = (EditLabelParam) msg.obj;
				mOnEditingListener.onEditLabel(mWidget, param.mExistingLabel, param.mPosition, param.mId);
			}
			break;
		// Codes 3, 6 and 11, and any unknown code, reach here and are dropped.
		default:
			break;
		}
	}
}
