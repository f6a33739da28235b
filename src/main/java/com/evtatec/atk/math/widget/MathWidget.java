/*
 * Hosts handwritten math input as an Android layout: a grid view underneath and a math view on
 * top, both filling the widget, with a MathWidgetController doing the recognition work. Public API
 * calls are passed on to the controller, some only after their arguments are clamped or filtered.
 * The controller reports back through this widget, which it receives as its pen, trigonometry,
 * configure, update, gesture, simple-recognition and undo/redo listener. Most of those callbacks
 * become numbered messages on the NotificationHandler, which relays them to the listeners the
 * application registered. The controller is only built outside the layout editor, and release()
 * detaches listeners, the controller, the views and the fonts.
 */
package com.evtatec.atk.math.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.DashPathEffect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtatec.atk.core.CaptureInfo;
import com.evtatec.atk.math.widget.config.Config;
import com.evtatec.atk.math.widget.controller.MathWidgetController;
import com.evtatec.atk.math.widget.debug.Debug;
import com.evtatec.atk.math.widget.listener.OnTrigonometricFunctionUsed;
import com.evtatec.atk.math.widget.listener.OnUndoRedoActionListener;
import com.evtatec.atk.math.widget.listener.RecoListener;
import com.evtatec.atk.math.widget.listener.SimpleRecoListener;
import com.evtatec.atk.math.widget.utils.FontManager;
import com.evtatec.atk.math.widget.views.MathView;
import com.evtatec.atk.math.widget.views.grid.GridView;

import java.util.List;

/**
 * Implements both the public MathWidgetApi and the controller's callback interfaces, so one object
 * is the application-facing front and also the controller's sink for events.
 */
public class MathWidget
        extends RelativeLayout
        implements MathWidgetApi,
                   RecoListener.OnRecognizerConfigureListener,
                   RecoListener.OnRecognizerUpdateListener,
                   RecoListener.OnRecognizerGestureListener,
                   MathWidgetController.OnPrivatePenListener,
                   OnUndoRedoActionListener,
		   OnTrigonometricFunctionUsed,
                   SimpleRecoListener
{
    public static final String CONTENT_FIELD = "MathContentField";
    public static final String ACTIVE_AREA = "MathArea";

  private static final String TAG = "MathWidget";
  /**
   * Read once when the class is initialised, so later writes to Debug flags, such as the one in
   * _setDevOptionEnabled, do not switch these log calls on or off.
   */
  private static final boolean DBG = Debug.DBG_ENABLED;

    /**
     * Created without a looper argument, so it runs its work on the looper of the thread that
     * constructed the widget; onRecognizerConfigureEnd uses it to change view visibility there.
     */
    private final Handler mUIHandler = new Handler();
    /**
     * Delivers numbered messages to the application listeners; it keeps its own copy of every
     * listener passed to the setOn... methods.
     */
    private final NotificationHandler mNotifyHandler = new NotificationHandler(this);

    private final MathWidgetController mMathWidgetController;
    private MathView mMathView;
    private GridView mGridView;
  /**
   * Last configuration error: cleared when configuration begins, set by onRecognizerConfigureError
   * and returned by getErrorString.
   */
  private String mErrorString;

    private OnConfigureListener mOnConfigureListener;
  private OnRecognitionListener mOnRecognitionListener;
    private OnGestureListener mOnGestureListener;
  private OnSolvingListener mOnSolvingListener;
    private OnUndoRedoListener mOnUndoRedoListener;

    public MathWidget(Context context)
    {
    this(context, null);
    }

    public MathWidget(Context context, AttributeSet attrs)
    {
	this(context, attrs, 0);
    }

    public MathWidget(Context context, AttributeSet attrs, int defStyleAttr)
    {
	super(context, attrs, defStyleAttr);

	mMathView = new MathView(context);
	mMathView.setTag("equationView");

	// The grid is added before the math view, so the math view is drawn above it; both fill the
	// whole layout.
	mGridView = new GridView(context);
        mGridView.setTag("gridView");

	addView(mGridView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      addView(mMathView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

	// isInEditMode is true in the layout editor preview; there no controller is built, and the
	// getResultAs... text getters return empty strings instead of using it.
	if (!isInEditMode())
	{
	    // Create the controller and register all the listeners in the widget
      mMathWidgetController = new MathWidgetController(context, this);
      mMathWidgetController.setOnPrivatePenListener(this);
      mMathWidgetController.setOnTrigonometricFunctionUsed(this);
	    mMathWidgetController.setOnRecognizerConfigureListener(this);
	    mMathWidgetController.setOnRecognizerUpdateListener(this);
	    mMathWidgetController.setOnRecognizerGestureListener(this);
	    mMathWidgetController.setSimpleRecoListener(this);
      mMathWidgetController.setUndoRedoActionListener(this);

      // setLayerType is only called from API 14 upward; the software layer makes this view and its
      // children render without hardware acceleration.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
      {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      }
	}
	else {
	    // Assigned on this branch too so the final field is definitely set whichever way the check
	    // goes.
	    mMathWidgetController = null;
	}

      // Applies a 0.1 ratio on every side as the starting padding, unless the layout editor left
      // no controller to apply it to.
      if (mMathWidgetController != null)
        setPaddingRatio(Config.PADDING_RATIO_LEFT, Config.PADDING_RATIO_TOP, Config.PADDING_RATIO_RIGHT, Config.PADDING_RATIO_BOTTOM);
  }

  @Override
  public void setOnConfigureListener(OnConfigureListener onConfigureListener)
  {
    // Stored locally and also handed to the notification handler, which does the actual delivery.
    mOnConfigureListener = onConfigureListener;
    mNotifyHandler.setOnConfigureListener(onConfigureListener);
  }

  @Override
  public boolean registerCertificate(byte[] certificate)
  {
    return mMathWidgetController.registerCertificate(certificate);
  }

  @Override
    public void setGesturesEnabled(int gestureMask)
    {
    mMathWidgetController.setGesturesEnabled(gestureMask);
    }

  @Override
  public void addSearchDir(final String path)
  {
    if (DBG)
    {
        Log.d(TAG, "setResourcesPath: path = " + path);
    }
    mMathWidgetController.addSearchDirectory(path);
  }

  @Override
    public void clearSearchPath()
    {
    mMathWidgetController.clearSearchDirectory();
    }

  @Override
  public void configure(String bundleName, String configName)
  {
    if (DBG)
    {
        Log.d(TAG, "configure");
    }
    // Fonts are loaded from assets only after the controller has been configured;
    // FontManager.release in release() is the matching teardown.
    mMathWidgetController.configure(bundleName, configName);
    FontManager.initializeFromAssets(getContext());
  }

  @Override
  public void release()
  {
    if (DBG)
    {
        Log.d(TAG, "release");
    }
      // Teardown order: the notification handler, then the local listener fields, then the
      // controller callbacks, then the controller itself, then the views and the fonts.
      mNotifyHandler.release();

    mOnConfigureListener = null;
    mOnRecognitionListener = null;
      mOnGestureListener = null;
      mOnSolvingListener = null;
      mOnUndoRedoListener = null;
      // The widget is unregistered from these controller callbacks before the controller is
      // released.
      mMathWidgetController.setOnPrivatePenListener(null);
      mMathWidgetController.setOnTrigonometricFunctionUsed(null);
    mMathWidgetController.setOnRecognizerConfigureListener(null);
    mMathWidgetController.setOnRecognizerUpdateListener(null);
    mMathWidgetController.setOnRecognizerGestureListener(null);
      mMathWidgetController.setSimpleRecoListener(null);
    mMathWidgetController.release();

      // The child views are dropped here and detached by removeAllViews below; the configure
      // callbacks check mMathView for null because of this.
      mMathView = null;
      mGridView = null;

    mErrorString = null;

    FontManager.release();

    removeAllViews();
  }

  @Override
  public void onRecognizerConfigureBegin()
  {
    if (DBG)
    {
        Log.d(TAG, "onRecognizerConfigureBegin");
    }
    // Any earlier error is cleared and the equation view is hidden straight away on the calling
    // thread while the recognizer configures; message code 1 then goes to the notification
    // handler.
    mErrorString = null;
    if (mMathView != null)
    mMathView.setVisibility(View.GONE);
    mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(1));
  }

  @Override
  public void onRecognizerConfigureEnd()
  {
    if (DBG)
    {
        Log.d(TAG, "onRecognizerConfigureEnd");
    }
      // Showing the view again is posted through mUIHandler rather than done directly, and the
      // runnable checks mMathView again because release may have nulled it before the post runs.
      mUIHandler.post(new Runnable()
      {
          @Override
          public void run()
          {
              if (mMathView != null) {
                  mMathView.setVisibility(View.VISIBLE);
              }
          }
      });
    mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(2));
  }

  @Override
  public void onRecognizerConfigureError(String errorString)
  {
    if (DBG)
    {
        Log.d(TAG, "onRecognizerConfigureError: error = " + errorString);
    }
    // Stored before the message is queued, so a listener reacting to code 3 can already read the
    // text through getErrorString.
    mErrorString = errorString;
    mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(3));
  }

  @Override
  public String getErrorString()
  {
    return mErrorString;
  }

  @Override
  public void setOnRecognitionListener(OnRecognitionListener onRecognitionListener)
  {
    mOnRecognitionListener = onRecognitionListener;
    mNotifyHandler.setOnRecognitionListener(onRecognitionListener);
  }

  @Override
  public void onRecognitionBegin()
  {
    if (DBG)
    {
        Log.d(TAG, "onRecognitionBegin");
    }
    mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(4));
  }

  @Override
  public void onRecognitionEnd()
  {
    if (DBG)
    {
        Log.d(TAG, "onRecognitionEnd");
    }
    mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(5));
  }

  public void onRecoDone()
  {
  }

  @Override
  public String getResultAsText()
  {
      // Returns an empty string rather than null when there is no controller, as in the layout
      // editor; the MathML and LaTeX getters below follow the same rule.
      if (mMathWidgetController != null) {
    return mMathWidgetController.getResultAsText();
      }
      return "";
  }

  @Override
  public String getResultAsLaTeX()
  {
      if (mMathWidgetController != null) {
    return mMathWidgetController.getResultAsLaTeX();
      }
      return "";
  }

  @Override
  public String getResultAsMathML()
    {
      if (mMathWidgetController != null) {
    return mMathWidgetController.getResultAsMathML();
  }
      return "";
  }

  @Override
  public Bitmap getResultAsImage()
  {
    return mMathWidgetController.getResultAsImage(getContext());
  }

  @Override
  public List<Symbol> getResultAsSymbolList()
  {
    return mMathWidgetController.getResultAsSymbolList(getContext());
  }

  @Override
  public void addSymbol(Symbol symbol, boolean undoable) throws IllegalArgumentException
  {
    mMathWidgetController.addSymbol(symbol, undoable);
  }

  @Override
  public void addSymbols(List<Symbol> symbols, boolean undoable)
      throws IllegalArgumentException
  {
    mMathWidgetController.addSymbols(symbols, undoable);
  }

  @Override
  public byte[] serialize()
  {
    // serialize and unserialize both hand the widget's context to the controller; unserialize
    // reports through its boolean whether the buffer was accepted.
    return mMathWidgetController.serialize(getContext());
  }

  @Override
  public boolean unserialize(byte[] buffer)
  {
    return mMathWidgetController.unserialize(getContext(), buffer);
  }

  @Override
  public void setOnGestureListener(OnGestureListener onGestureListener)
  {
    mOnGestureListener = onGestureListener;
      mNotifyHandler.setOnGestureListener(onGestureListener);
  }

  @Override
  public void onRecognizerGestureErase()
  {
      if (DBG)
      {
          Log.d(TAG, "onRecognizerGestureErase");
      }
    // Called directly rather than through the notification handler, so the gesture listener runs
    // on the thread that delivered this callback; the second argument is true while the widget
    // still has content, as reported by the controller through isEmpty.
    if (mOnGestureListener != null)
    {
        mOnGestureListener.onEraseGesture(this, !this.isEmpty());
    }
  }

    //
    // Pen events.
    //

    @Override
    public void onPenDown(final CaptureInfo captureInfo, boolean isPrivate)
    {
        if (DBG)
        {
            Log.d(TAG, "onPenDown: captureInfo = " + captureInfo);
        }

        // Pen events flagged private are never relayed; public ones are relayed only while a pen
        // listener is registered, with the CaptureInfo as the message object. Down uses code 8,
        // move 9, up 7 and abort 10.
        if (!isPrivate && mNotifyHandler.getOnPenListener() != null)
        {
            mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(8, captureInfo));
        }
    }

    @Override
    public void onPenMove(final CaptureInfo captureInfo, boolean isPrivate)
    {
        if (DBG)
        {
            Log.d(TAG, "onPenMove: captureInfo = " + captureInfo);
        }

        if (!isPrivate && mNotifyHandler.getOnPenListener() != null)
        {
            mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(9, captureInfo));
        }
    }

    @Override
    public void onPenUp(final CaptureInfo captureInfo, boolean isPrivate)
    {
        if (DBG)
        {
            Log.d(TAG, "onPenUp: captureInfo = " + captureInfo);
        }

        if (!isPrivate && mNotifyHandler.getOnPenListener() != null)
        {
            mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(7, captureInfo));
        }
    }

    @Override
    public void onPenAbort(boolean isPrivate)
    {
        if (DBG)
        {
            Log.d(TAG, "onPenAbort");
        }

        if (!isPrivate && mNotifyHandler.getOnPenListener() != null)
        {
            mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(10));
        }
    }

    @Override
    public void setOnPenListener(MathWidgetApi.OnPenListener onPenListener)
    {
        // Unlike the other listener setters, the pen listener is kept only inside the notification
        // handler, and the pen callbacks above read it back from there.
        mNotifyHandler.setOnPenListener(onPenListener);
    }

    @Override
    public void onTrigonometricFunctionUsed(boolean used)
    {
	if (DBG)
        {
            Log.d(TAG, "onTrigonometricFunctionUsed: used = " + used);
        }
	// The boolean is autoboxed into the message's object field, sent as code 12.
	mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(12, used));
    }

    @Override
    public void onEraseGestureDone(boolean partial)
    {
        if (DBG)
        {
            Log.d(TAG, "onEraseGestureDone: partial = " + partial);
        }
        // partial is boxed into the object field of message code 6.
        mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(6, partial));
    }

  @Override
  public void onEraseContent() {
    if (DBG)
    {
        Log.d(TAG, "onEraseContent");
    }
  }

  @Override
  public void penDown(CaptureInfo captureInfo)
  {
    // penDown, penMove, penUp and penAbort feed pointer data captured outside the widget into the
    // controller; addStroke below hands over a whole stroke as a list of CaptureInfo.
    mMathWidgetController.penDown(captureInfo);
  }

  @Override
  public void penUp(CaptureInfo captureInfo)
  {
    mMathWidgetController.penUp(captureInfo);
  }

  @Override
  public void penMove(CaptureInfo captureInfo)
  {
    mMathWidgetController.penMove(captureInfo);
  }

    @Override
    public void penAbort()
    {
        mMathWidgetController.penAbort();
    }

    @Override
    public void addStroke(List<CaptureInfo> captureInfos)
    {
        mMathWidgetController.addStroke(captureInfos);
    }

    @Override
  public void setTextColor(int color)
  {
    if (DBG)
    {
        Log.d(TAG, "setTextColor: color = " + color);
    }
    mMathWidgetController.setTextColor(color);
  }

  @Override
  public void setTransientTextColor(int color)
  {
    if (DBG)
    {
        Log.d(TAG, "setTransientTextColor: color = " + color);
    }
    mMathWidgetController.setTransientTextColor(color);
  }

  @Override
  public void setInkColor(int color)
  {
    if (DBG)
    {
        Log.d(TAG, "setInkColor: color = " + color);
    }
    mMathWidgetController.setInkColor(color);
  }

  @Override
  public void setInkThickness(int thickness)
  {
    if (DBG)
    {
        Log.d(TAG, "setInkThickness: thickness = " + thickness);
    }
    // Values below 1 are ignored, not replaced: for 0 or -3 the controller is never called and
    // keeps whatever thickness it already had.
    if (thickness < 1)
    {
      if (DBG)
      {
          Log.d(TAG, "setInkThickness: invalid thickness (" + thickness + "), using default");
      }
      return;
    }
    mMathWidgetController.setInkThickness(thickness);
  }

  @Override
  public void setBackgroundColor(int color)
  {
    // Delegates unchanged to the View implementation; the controller is not involved in painting
    // the background.
    super.setBackgroundColor(color);
  }

  @Override
  public void setBackgroundDrawable(Drawable backgroundDrawable)
  {
    super.setBackgroundDrawable(backgroundDrawable);
  }

  @Override
  public void setDecimalsCount(int decimalsCount)
  {
    if (DBG)
    {
        Log.d(TAG, "setDecimalsCount: count = " + decimalsCount);
    }
    // Out-of-range counts are clamped rather than rejected: -2 becomes max(0, min(6, -2)) = 0 and
    // 9 becomes min(6, 9) = 6, and the clamped value is what reaches the controller.
    if (decimalsCount < 0 || decimalsCount > 6) {
      if (DBG)
      {
      Log.d(TAG, "setDecimalsCount: invalid decimal count (" + decimalsCount + "), value should be between 0 and 6. value has been clamped");
      }
      decimalsCount = Math.max(0, Math.min(6, decimalsCount));
    }

    mMathWidgetController.setDecimalsCount(decimalsCount);
  }

    @Override
  public void setBeautificationOption(RecognitionBeautification option)
    {
        if (DBG)
        {
            Log.d(TAG, "setBeautificationOption: option = " + option.name());
        }
        mMathWidgetController.setBeautificationOption(option);
    }

  @Override
  public void setPalmRejectionEnabled(boolean enabled)
  {
        if (DBG)
        {
            Log.d(TAG, "setPalmRejectionEnabled: state = " + enabled);
        }
      mMathWidgetController.setPalmRejectionEnabled(enabled);
  }

    @Override
  public void setPalmRejectionLeftHanded(boolean leftHanded)
    {
        if (DBG)
        {
            Log.d(TAG, "setPalmRejectionLeftHanded: state = " + leftHanded);
        }
        mMathWidgetController.setPalmRejectionLeftHanded(leftHanded);
    }

    @Override
    public void setTypeface(Typeface typeface)
    {
        if (DBG)
        {
            Log.d(TAG, "setTypeface: typeface = " + typeface);
        }
        mMathWidgetController.setTypeface(typeface);
    }

    @Override
    public void setItalicTypeface(Typeface italicTypeface)
    {
        if (DBG)
        {
            Log.d(TAG, "setItalicTypeface: typeface = " + italicTypeface);
        }
        mMathWidgetController.setItalicTypeface(italicTypeface);
    }

    // BASELINE

    @Override
    public void setBaselineColor(int color)
    {
        if (DBG)
        {
            Log.d(TAG, "setBaselineColor: color = " + color);
        }
        mMathWidgetController.setBaselineColor(color);
    }

    @Override
    public void setBaselineThickness(int thickness)
    {
        if (DBG)
        {
            Log.d(TAG, "setBaselineThickness: thickness = " + thickness);
        }
        // Same rule as setInkThickness: a thickness below 1 returns early and leaves the current
        // baseline thickness in place.
        if (thickness < 1)
        {
            if (DBG)
            {
                Log.d(TAG, "setBaselineThickness: invalid thickness (" + thickness + "), using default");
            }
            return;
        }
        mMathWidgetController.setBaselineThickness(thickness);
    }

    @Override
    public void setBaselineStyle(DashPathEffect effect)
  {
        if (DBG)
        {
    Log.d(TAG, "setBaselineStyle");
        }
    mMathWidgetController.setBaselineStyle(effect);
  }

    // PADDINGS

    @Override
  public void setPaddingRatio(float left, float top, float right, float bottom)
  {
    if (DBG)
    {
        Log.d(TAG, "setPaddingRatio: left = " + left + " top = " + top + " right = " + right + " bottom = " + bottom);
    }
    // The two %s slots are filled by String.format with the side name and its value; the message
    // is built for every side on every call, including valid ones.
    final String errorMsg = "setPaddingRatio: invalid %s padding ratio (" + "%s" + "), value has been clamped";
    // Each side is checked and clamped into [0, 1] on its own, so (1.5, -0.2, 0.3, 0.3) reaches
    // the controller as (1, 0, 0.3, 0.3). A NaN ratio fails neither comparison in validateRatio
    // and is passed through unchanged.
    float validatedRatio = left;
    if (!validateRatio(left, String.format(errorMsg, "left", left)))
    {
      validatedRatio = Math.max(0, Math.min(1, left));
    }
    float validatedLeft = validatedRatio;

    validatedRatio = top;
    if (!validateRatio(top, String.format(errorMsg, "top", top)))
    {
      validatedRatio = Math.max(0, Math.min(1, top));
    }
    float validatedTop = validatedRatio;

    validatedRatio = right;
    if (!validateRatio(right, String.format(errorMsg, "right", right)))
    {
      validatedRatio = Math.max(0, Math.min(1, right));
    }
    float validatedRight = validatedRatio;

    validatedRatio = bottom;
    if (!validateRatio(bottom, String.format(errorMsg, "bottom", bottom)))
    {
      validatedRatio = Math.max(0, Math.min(1, bottom));
    }
    float validatedBottom = validatedRatio;

    mMathWidgetController.setPaddingRatio(validatedLeft, validatedTop, validatedRight, validatedBottom);
  }

  @Override
  public AngleUnit getAngleUnit()
  {
    return mMathWidgetController.getAngleUnit();
  }

  @Override
  public void setAngleUnit(AngleUnit angleUnit)
  {
    if (DBG)
    {
        Log.d(TAG, "setAngleUnit: unit = " + angleUnit.name());
    }
    mMathWidgetController.setAngleUnit(angleUnit);
  }

    // ROUNDING

    @Override
    public RoundingMode getRoundingMode()
    {
        return mMathWidgetController.getRoundingMode();
    }

    @Override
    public void setRoundingMode(RoundingMode roundingMode)
    {
        if (DBG)
        {
            Log.d(TAG, "setRoundingMode: mode = " + roundingMode.name());
        }
        mMathWidgetController.setRoundingMode(roundingMode);
    }

    // SOLVING

    @Override
    public void setOnSolvingListener(OnSolvingListener onSolvingListener)
    {
        mOnSolvingListener = onSolvingListener;
        mNotifyHandler.setOnSolvingListener(onSolvingListener);
    }

    @Override
    public boolean canRedo()
    {
        return mMathWidgetController.canRedo();
    }

    @Override
    public boolean canUndo()
    {
        return mMathWidgetController.canUndo();
    }

    @Override
    public void clear(boolean recordHistory)
    {
        if (DBG)
        {
            Log.d(TAG, "clear: allowRedo = " + recordHistory);
        }
        // recordHistory is passed through as is; the controller decides whether the clear can be
        // undone.
        mMathWidgetController.clear(recordHistory);
    }

    @Override
    public boolean isEmpty()
    {
        if (DBG)
        {
            Log.d(TAG, "isEmpty");
        }
        // Also used by onRecognizerGestureErase to tell the gesture listener whether content
        // remains.
        return mMathWidgetController.isEmpty();
    }

    @Override
    public void redo()
    {
        if (DBG)
        {
            Log.d(TAG, "redo");
        }
        mMathWidgetController.redo();
    }

    @Override
    public void solve()
    {
        if (DBG)
        {
            Log.d(TAG, "solve");
        }
        mMathWidgetController.solve();
    }

    @Override
    public void undo()
    {
        if (DBG)
        {
            Log.d(TAG, "undo");
        }
        mMathWidgetController.undo();
    }

  @Override
  public boolean isBusy()
  {
    if (DBG)
    {
        Log.d(TAG, "isBusy");
    }
    return mMathWidgetController.isBusy();
  }

    @Override
    public void setOnUndoRedoListener(OnUndoRedoListener onUndoRedoListener)
    {
      mOnUndoRedoListener = onUndoRedoListener;
      mNotifyHandler.setOnUndoRedoListener(onUndoRedoListener);
    }

    @Override
    public void onUndoRedoStateChanged() {
        // Code 13 carries no payload; canUndo and canRedo report the current undo and redo state.
        mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(13));
    }

  @Override
  public void saveRestoreContent()
  {
    mMathWidgetController.sendSaveRestoreMessage();
  }

    /**
     * Writes a static field on Debug, which affects every widget instance, while the dev option
     * itself goes only to this widget's controller; the null check lets it run in the layout
     * editor.
     */
    public void _setDevOptionEnabled(boolean force, boolean enabled)
    {
        Debug.DBG_FORCE_ENABLED = force;
        if (mMathWidgetController != null)
        {
            mMathWidgetController.setDevOption(enabled);
        }
    }

    /**
     * Returns false exactly when the ratio lies outside [0, 1]; the message is logged with Log.d
     * whether or not DBG is set.
     */
    private static boolean validateRatio(float ratio, String errorMessage)
    {
        if (ratio < 0 || ratio > 1)
        {
            Log.d(TAG, errorMessage);
            return false;
        }
        return true;
    }

}
