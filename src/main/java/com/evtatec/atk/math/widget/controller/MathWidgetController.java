/*
 * Drives a handwriting math editor on top of a recognition engine, tying a capture view and a grid
 * view to one engine document whose single page holds a math content field. Call the constructor
 * first, then registerCertificate, which creates the engine context and opens a temporary
 * document, then configure; release tears everything down. Strokes go through the math pen and its
 * gesture processor, the engine reports recognition through the content callbacks, and recoEnd
 * schedules a delayed solve whose handler message later calls internalSolve to solve, beautify and
 * animate the result into the model. A WidgetState held in an atomic reference gates nearly every
 * public method, and flags such as mSkipRecognitionUpdate and mUseUndoRedo carry intent from one
 * callback to the next. Work that cannot run yet is deferred as numbered messages on
 * mActionsHandler, which calls back through the ActionsListener methods.
 */
package com.evtatec.atk.math.widget.controller;

import android.graphics.Bitmap;
import android.graphics.DashPathEffect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import com.evtatec.atk.core.ActiveArea;
import com.evtatec.atk.core.CaptureInfo;
import com.evtatec.atk.core.Content;
import com.evtatec.atk.core.ContentFieldType;
import com.evtatec.atk.core.Context;
import com.evtatec.atk.core.Document;
import com.evtatec.atk.core.EngineError;
import com.evtatec.atk.core.Extent;
import com.evtatec.atk.core.GestureContext;
import com.evtatec.atk.core.GestureGeometry;
import com.evtatec.atk.core.GestureProcessor;
import com.evtatec.atk.core.GestureType;
import com.evtatec.atk.core.Glyph;
import com.evtatec.atk.core.IContentListener;
import com.evtatec.atk.core.IDocumentListener;
import com.evtatec.atk.core.IGestureListener;
import com.evtatec.atk.core.ILayoutListener;
import com.evtatec.atk.core.InkSampler;
import com.evtatec.atk.core.InkStyle;
import com.evtatec.atk.core.Layout;
import com.evtatec.atk.core.LayoutItemString;
import com.evtatec.atk.core.Logger;
import com.evtatec.atk.core.ModelLock;
import com.evtatec.atk.core.Page;
import com.evtatec.atk.core.Parallelogram;
import com.evtatec.atk.core.PendingStroke;
import com.evtatec.atk.core.Point;
import com.evtatec.atk.core.Rectangle;
import com.evtatec.atk.core.Selection;
import com.evtatec.atk.core.Transaction;
import com.evtatec.atk.core.VO_INK_T;
import com.evtatec.atk.core.ViewTransform;
import com.evtatec.atk.math.AngleUnit;
import com.evtatec.atk.math.Beautify;
import com.evtatec.atk.math.IMathPenListener;
import com.evtatec.atk.math.IUnitListener;
import com.evtatec.atk.math.MathPen;
import com.evtatec.atk.math.MathSolver;
import com.evtatec.atk.math.MathTree;
import com.evtatec.atk.math.Node;
import com.evtatec.atk.math.OutputFormat;
import com.evtatec.atk.math.RoundingMode;
import com.evtatec.atk.math.SymbolRectangles;
import com.evtatec.atk.math.Update;
import com.evtatec.atk.math.widget.MathWidget;
import com.evtatec.atk.math.widget.MathWidgetApi;
import com.evtatec.atk.math.widget.MathWidgetSettings;
import com.evtatec.atk.math.widget.actions.ActionsHandler;
import com.evtatec.atk.math.widget.actions.IMathWidgetActions;
import com.evtatec.atk.math.widget.debug.Debug;
import com.evtatec.atk.math.widget.export.PictureExporter;
import com.evtatec.atk.math.widget.listener.IMathAnimationListener;
import com.evtatec.atk.math.widget.listener.OnConfigurationChangedListener;
import com.evtatec.atk.math.widget.listener.OnTrigonometricFunctionUsed;
import com.evtatec.atk.math.widget.listener.OnUndoRedoActionListener;
import com.evtatec.atk.math.widget.listener.RecoListener;
import com.evtatec.atk.math.widget.listener.SimpleRecoListener;
import com.evtatec.atk.math.widget.model.Export;
import com.evtatec.atk.math.widget.model.UndoRedoState;
import com.evtatec.atk.math.widget.utils.CharacterBoxes;
import com.evtatec.atk.math.widget.utils.FontManager;
import com.evtatec.atk.math.widget.utils.MathTreeManipulator;
import com.evtatec.atk.math.widget.views.MathView;
import com.evtatec.atk.math.widget.views.grid.GridParam;
import com.evtatec.atk.math.widget.views.grid.GridView;
import com.evtatec.atk.math.widget.views.grid.ReferenceLineInfos;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Receives grid sizing, content recognition, document save, gesture, layout and actions-handler
 * callbacks, so every engine notification for this widget arrives as a method call on this one
 * object and shares its fields.
 */
public class MathWidgetController implements GridView.GridViewListener, IContentListener, IDocumentListener, IGestureListener, ILayoutListener, IMathWidgetActions.ActionsListener
{
  private static final String TAG = "MathWidgetController";

  /**
   * Passed with the certificate key to Context.getInstance; the value is used as given.
   */
  private static final int MATH_WIDGET_PRODUCT_ID = 62191308;

  private static final boolean DBG = Debug.DBG_ENABLED;

  private static final String TMP_FILENAME = "MathWidget";
  private static final String TMP_FILENAME_EXTENSION = ".backup";

  /**
   * Milliseconds _saveAsFile waits for documentSaved before it returns the document file anyway.
   */
  private static final long TIMEOUT_DOCUMENT_SAVE = 2000;

  /**
   * Milliseconds used to retry configure and clear while the widget is not ready, and as the
   * gesture fast decision delay.
   */
  private static final int SHORT_DELAY = 100;

  /**
   * Milliseconds before a delayed solve, a busy solve retry or a debounced settings-changed
   * message fires.
   */
  private static final int SOLVE_DELAY = 750;

  /**
   * Milliseconds before the "content might be empty" message that clear posts.
   */
  private static final int LONG_DELAY = 750;

  /**
   * Raw pen events from the math view; isBase selects which of two handler message code sets the
   * controller posts them with.
   */
  public interface OnPrivatePenListener
  {
    public void onPenAbort(boolean isBase);
    public void onPenDown(CaptureInfo info, boolean isBase);
    public void onPenMove(CaptureInfo info, boolean isBase);
    public void onPenUp(CaptureInfo info, boolean isBase);
  }

  /**
   * Lifecycle of the widget; canChangeStateTo restricts moves out of REGISTERED, LOADING_DOCUMENT
   * and READY_TO_CONFIGURE, every other state may move anywhere.
   */
  private enum WidgetState
  {
    RELEASED,
    REGISTERED,
    LOADING_DOCUMENT,
    READY_TO_CONFIGURE,
    CONFIGURING,
    IDLE,
    RECOGNIZING,
    CLEARED,
    SOLVING,
    ANIMATING;
  }

  /***********************************************************************************************
   ** Attributes
   **********************************************************************************************/

  //////////////////////////////////////////////////////////////
  // MyScript SDK attributes
  //////////////////////////////////////////////////////////////
  private Context mContext;
  /**
   * Engine objects below are created by _open and _configureMathPen and deleted by _deleteDocument
   * and _releaseMathPen; most methods guard on state instead of null checks, so they must only be
   * used once the state is past LOADING_DOCUMENT.
   */
  private Document mDocument;
  private Page mPage;
  private Layout mLayout;
  private Content mContent;
  private MathPen mMathPen;
  private GestureProcessor mGestureProcessor;
  private InkSampler mInkSampler;


  //////////////////////////////////////////////////////////////
  // Data attributes
  //////////////////////////////////////////////////////////////
  private final MathWidgetSettings mSettingsCache = new MathWidgetSettings();
  /**
   * Bundle and configuration names stored by configure; release sets them back to null.
   */
  private String mBundleName;
  private String mConfig;

  /**
   * Grid geometry rebuilt by buildGrid whenever the grid view reports a size.
   */
  private final GridParam mGridParam;

  /**
   * Search directories kept here so they can be replayed into the Content that unserialize creates
   * with a new document.
   */
  private final List<String> mResourcesPath = new ArrayList<String>();

  /**
   * Default reference line, set by buildGrid to three fifths of the grid height;
   * updateReferenceLine falls back to it when given null.
   */
  private final ReferenceLineInfos mDefaultReferenceLine = new ReferenceLineInfos(0,0);
  private final ReferenceLineInfos mReferenceLineInfos = new ReferenceLineInfos(0,0);

  /**
   * Atomic so state reads from listener threads see the latest value; setState is the only writer
   * apart from the initial value.
   */
  private AtomicReference<WidgetState> mState = new AtomicReference<WidgetState>(WidgetState.RELEASED);

  /**
   * Gesture bit mask: -1 leaves the engine's gesture settings untouched, bit 1 enables
   * strike-through and scratch-out, bit 2 enables overwrite, bit 4 enables all three.
   */
  private int mGesturesEnabled = -1;

  /**
   * Last angle-unit usage reported by the solver; clear resets it and posts message 6 with false.
   */
  private boolean mIsAngleUnitUsed;

  //////////////////////////////////////////////////////////////
  // Views & co attributes
  //////////////////////////////////////////////////////////////
  private MathView mMathView;
  private GridView mGridView;

  //////////////////////////////////////////////////////////////
  // Internal tools attributes
  //////////////////////////////////////////////////////////////

  private final ActionsHandler mActionsHandler;

  /**
   * Maps between document coordinates and view pixels, built from the display's x and y dpi; map
   * goes to view pixels and imap back to document units.
   */
  private ViewTransform mTransform;

  private android.content.Context mAndroidContext;

  // logic
  private boolean mSkipRecognitionUpdate = false;
  /**
   * Reported to the math pen as the start of a writing session; set true after loading and after
   * each model update, and set to mUseUndoRedo when a recognition pass starts.
   */
  private boolean mIsWriting = false;
  /**
   * Set by undo and redo so the next internalSolve skips animation; consumed there and cleared by
   * any new input.
   */
  private boolean mUseUndoRedo = false;
  /**
   * True once a solve has replaced the recognized tree; while set, recognitionEnd leaves the
   * export cache alone and internalSolve re-runs solve and beautify whatever the option.
   */
  private boolean mIsSolvedAndBeautified = false;
  /**
   * True only after an explicit public solve call; it forces internalSolve to solve even in the
   * Fontify-only mode.
   */
  private boolean mIsSolveRequested = false;


  //////////////////////////////////////////////////////////////
  // Listeners attributes
  //////////////////////////////////////////////////////////////

  private OnUndoRedoActionListener mOnUndoRedoActionListener;

  /**
   * Last state sent to the undo/redo listener, so undoRedoStateChanged only notifies on a real
   * change.
   */
  private UndoRedoState mUndoRedoState = UndoRedoState.CannotUndoRedo;

  private OnPrivatePenListener mOnPenListener;

  /**
   * Cached export produced by _updateExportResults or _initializeExportResult; the getResultAs
   * methods read only this cache.
   */
  private Export mExportResults;

  //////////////////////////////////////////////////////////////
  // Synchronization objects
  //////////////////////////////////////////////////////////////
  private final Object mSynchronizationSave = new Object();
  /**
   * Notified by documentSavedToTemp for any thread waiting on a temporary save.
   */
  private final Object mSynchronizationSaveToTemp = new Object();

  /***********************************************************************************************
   ** State's methods
   **********************************************************************************************/

  private boolean canChangeStateTo(WidgetState state)
  {
    // Example: in REGISTERED only LOADING_DOCUMENT is accepted, so setState(IDLE) is refused;
    // READY_TO_CONFIGURE accepts only CONFIGURING or IDLE, and every other state accepts any
    // target, including itself.
    return !(isState(WidgetState.REGISTERED) && state != WidgetState.LOADING_DOCUMENT)
        && !(isState(WidgetState.LOADING_DOCUMENT) && state != WidgetState.READY_TO_CONFIGURE)
        && !(isState(WidgetState.READY_TO_CONFIGURE) && state != WidgetState.CONFIGURING && state != WidgetState.IDLE);
  }

  /**
   * A refused transition is only logged; callers continue as if it succeeded, which is why many
   * methods re-check the state afterwards.
   */
  private void setState(WidgetState state)
  {
    if (canChangeStateTo(state))
    {
      if (DBG)
      {
        Log.d(TAG, "Will change state: " + mState.get() + " -> " + state);
      }
      mState.set(state);
      onStateDidChangedTo(state);
    }
    else
    {
      if (DBG)
      {
        Log.d(TAG, "Failed to change state: " + mState.get() + " -> " + state);
      }
    }
  }

  /**
   * Entering any state where no configured document is usable resets the export cache, so result
   * getters return empty placeholders until the next recognition.
   */
  private void onStateDidChangedTo(WidgetState wState) {
    switch (wState) {
      case RELEASED:
      case LOADING_DOCUMENT:
      case READY_TO_CONFIGURE:
      case CONFIGURING:
        _initializeExportResult();
        break;
      case REGISTERED:
      case IDLE:
      case RECOGNIZING:
      case CLEARED:
      case SOLVING:
      case ANIMATING:
        break;
    }
  }

  private boolean isState(WidgetState state)
  {
    return state() == state;
  }

  private WidgetState state()
  {
    return mState.get();
  }

  /**
   * Applies at once when a document is loaded; otherwise the mask waits until _configureMathPen
   * calls _applyGestures.
   */
  public void setGesturesEnabled(int gesturesEnabled)
  {
    mGesturesEnabled = gesturesEnabled;
    _applyGestures();
  }

  private void _applyGestures()
  {
    if (DBG) Log.i(TAG, "_applyGestures");

    // The gesture processor only exists once a document is loaded, so the earlier states are
    // skipped.
    if (!isState(WidgetState.RELEASED) && !isState(WidgetState.REGISTERED) && !isState(WidgetState.LOADING_DOCUMENT))
    {
      if (mGesturesEnabled == -1)
        return;
      // All three types are disabled first so a cleared bit turns its gesture off; example: mask 2
      // leaves only overwrite, mask 4 enables all three.
      mGestureProcessor.disableType(GestureType.STRIKE_THROUGH, GestureContext.MATH);
      mGestureProcessor.disableType(GestureType.SCRATCH_OUT, GestureContext.MATH);
      mGestureProcessor.disableType(GestureType.OVERWRITE_STROKES, GestureContext.MATH);
      if ((mGesturesEnabled & 1) == 1 || (mGesturesEnabled & 4) == 4)
      {
        mGestureProcessor.enableType(GestureType.STRIKE_THROUGH, GestureContext.MATH);
        mGestureProcessor.enableType(GestureType.SCRATCH_OUT, GestureContext.MATH);
      }
      if ((mGesturesEnabled & 2) == 2 || (mGesturesEnabled & 4) == 4)
        mGestureProcessor.enableType(GestureType.OVERWRITE_STROKES, GestureContext.MATH);

      // Lower the gesture decision delay so that inking is disabled sooner
      mGestureProcessor.setGestureFastDecisionDelay(SHORT_DELAY);
    }
    else if (DBG)
      Log.i(TAG, "_applyGestures cancelled, unable to proceed inside state: " + state());

  }

  /**
   * Synchronized so two concurrent registrations cannot both create a context; an EngineError is
   * logged and reported as false.
   */
  public synchronized boolean registerCertificate(byte[] key)
  {
    if (DBG) Log.i(TAG, "registerCertificate");

    try {
      // Get the SDK Context instance
      mContext = Context.getInstance(key, MATH_WIDGET_PRODUCT_ID, mAndroidContext);
      // Only RELEASED moves to REGISTERED, so the _open that follows can take the state to
      // LOADING_DOCUMENT; the empty path makes _open create a temporary document.
      if (isState(WidgetState.RELEASED))
        setState(WidgetState.REGISTERED);
      _open(mAndroidContext, "");
      return true;
    }
    catch (EngineError e)
    {
      Log.e(TAG, "Can not register certificate", e);
    }
    return false;
  }

  public void clearSearchDirectory()
  {
    mResourcesPath.clear();
    if (mContent != null)
      mContent.clearSearchPath();
  }

  /**
   * The whole stored list is sent to the content again on each call, so the content always gets
   * every directory added since the last clear.
   */
  public void addSearchDirectory(String path)
  {
    mResourcesPath.add(path);
    if (mContent != null)
      for(String p : mResourcesPath)
        mContent.addConfigurationSearchDir(p);
  }
  /**
   * Pending configure requests are dropped first so only the latest bundle and configuration names
   * are applied.
   */
  @Override
  public void configure(String bundleName, String configName)
  {
    if (DBG)
    {
      Log.i(TAG, "configure");
    }

    // 17: configure
    if (mActionsHandler.hasMessages(17))
    {
      mActionsHandler.removeMessages(17);
    }

    // With no loaded document yet, the request is re-posted as message 17 carrying both names in a
    // Bundle and retried after SHORT_DELAY until loading has finished.
    if (isState(WidgetState.RELEASED) || isState(WidgetState.REGISTERED) || isState(WidgetState.LOADING_DOCUMENT))
    {
      final Message msg = mActionsHandler.obtainMessage(17);
      final Bundle b = new Bundle();
      b.putString("BUNDLE_NAME", bundleName);
      b.putString("CONFIG_NAME", configName);
      msg.setData(b);
      mActionsHandler.sendMessageDelayed(msg, SHORT_DELAY);
      return;
    }

    setState(WidgetState.CONFIGURING);
    mBundleName = bundleName;
    mConfig = configName;
    // Configuration is reported back through configurationStart and configurationEnd, where the
    // state leaves CONFIGURING.
    mContent.configure("MathArea/MathContentField", bundleName, configName);
    // Resets the undo history so the configuration step cannot be undone.
    mPage.preventUndo();
  }

  /**
   * Builds a new math pen on the page with the regular style and the shared transform, then takes
   * its gesture processor and ink sampler; the gesture processor must be set before
   * _applyGestures, which dereferences it.
   */
  private void _configureMathPen(final Page page)
  {
    if (DBG)
    {
      Log.i(TAG, "_configureMathPen");
    }

    // An earlier pen, its gesture processor and sampler are released first so none is left
    // registered.
    if (mMathPen != null)
    {
      _releaseMathPen();
    }

    // new Math pen
    mMathPen = new MathPen(page, "regularstyle", mTransform);
    mMathPen.setPenListener(new IMathPenListener()
    {
      @Override
      public boolean shouldCommitIndividualStrokesInSession()
      {
        // Individual strokes are committed only when beautification is disabled.
        return mSettingsCache.getBeautificationOption() == MathWidgetApi.RecognitionBeautification.BeautifyDisabled;
      }

      @Override
      public boolean isStartingWritingSession()
      {
        return mIsWriting;
      }

      // 5: erasing gesture performed
      @Override
      public void eraseGesturePerformed() {mActionsHandler.sendMessage(mActionsHandler.obtainMessage(5));}
    });

    // process the strokes as they are added
    mGestureProcessor = mMathPen.gestureProcessor();

    // add or remove gesture according to the value of mGesturesEnabled
    _applyGestures();

    // strokes sampling
    if (mGestureProcessor != null)
    {
      mInkSampler = mGestureProcessor.inkSampler();

      mGestureProcessor.addListener(this);
    }
  }

  /**
   * Removes this controller as gesture listener before deleting the processor, then deletes pen
   * and sampler; each field is nulled, so a second call does nothing.
   */
  private void _releaseMathPen()
  {
    if (DBG)
    {
      Log.i(TAG, "_releaseMathPen");
    }

    if (mGestureProcessor != null)
    {
      mGestureProcessor.removeListener(this);
      mGestureProcessor.delete();
      mGestureProcessor = null;
    }
    if (mMathPen != null)
    {
      mMathPen.setRenderer(null);
      mMathPen.setPenListener(null);
      mMathPen.delete();
      mMathPen = null;
    }
    if (mInkSampler != null)
    {
      mInkSampler.delete();
      mInkSampler = null;
    }

    Log.i(TAG, "_releaseMathPen end");
  }

  /**
   * Runs release when the object is collected; fields an earlier release already nulled are
   * skipped by its null checks.
   */
  @Override
  protected void finalize() throws Throwable
  {
    if (DBG)
    {
      Log.i(TAG, "finalize");
    }
    release();
    super.finalize();
  }

  //////////////////////////////////////////////////////////////
  // feed back methods from the activity
  //////////////////////////////////////////////////////////////

  public MathWidgetController(android.content.Context androidContext, MathWidget widget)
  {
    // Only views, transform and handler are created here; no engine object exists until
    // registerCertificate.
    if (DBG)
    {
      Log.i(TAG, "constructor");
    }

    Logger.getLogger().setLevel(Logger.Level.Debug);

    mAndroidContext = androidContext;
    mGridParam = new GridParam();
    // The handler calls back into this controller through the ActionsListener methods.
    mActionsHandler = new ActionsHandler(this);
    setState(WidgetState.RELEASED);

    DisplayMetrics dm = androidContext.getResources().getDisplayMetrics();

    // The transform scales by the display density, so document units stay physical across screens.
    mTransform = new ViewTransform(dm.xdpi, dm.ydpi);

    _setWidget(widget);

    _initializeExportResult();
  }

  /**
   * Moves to RELEASED first so state-guarded methods refuse work, then stops and purges the
   * handler before tearing down engine objects.
   */
  public void release()
  {
    if (DBG)
    {
      Log.d(TAG, "release");
    }
    setState(WidgetState.RELEASED);
    mActionsHandler.release();

    if(mContent != null)
    {
      // Flushes pending engine work on the content before the objects it uses are deleted.
      mContent.sync();
    }
    mActionsHandler.removeMessages();

    if (mMathView != null)
    {
      mMathView.disable();
      mMathView.setOnConfigurationChangedListener(null);
      mMathView.setAnimationListener(null);
      mMathView.setOnPrivatePenListener(null);
      mMathView.setViewTransform(null);
      // Clears the view without notifying listeners; the view is released and dropped right after.
      clear(false);
      mMathView.release();
      mMathView = null;
    }
    // Pen and document go before the transform and context, since they were created against them.
    _releaseMathPen();
    _deleteDocument();

    if (mGridView != null) mGridView.setListener(null);
    mGridView = null;

    if (mTransform != null)
    {
      mTransform.delete();
      mTransform = null;
    }

    clearSearchDirectory();
    mBundleName = null;
    mConfig = null;
    mOnUndoRedoActionListener = null;

    mAndroidContext = null;
    if (mContext != null)
    {
      // Engine objects still alive just before the context is deleted, logged to spot leaked
      // wrappers.
      final long remainingUserObjects = mContext.getUserObjectCount();
      if (DBG)
      {
        Log.d(TAG, "Remaining User Objects alive before releasing the Context: " + remainingUserObjects);
      }
      mContext.delete();
    }
    mContext = null;
  }

  /***********************************************************************************************
   ** Document's methods
   **********************************************************************************************/

  //////////////////////////////////////////////////////////////
  // internal document methods
  //////////////////////////////////////////////////////////////
  private void _deleteContent()
  {
    if (DBG)
    {
      Log.i(TAG, "_deleteContent");
    }
    if (mContent != null)
    {
      mContent.removeListener(this);
      mContent.delete();
    }
    mContent = null;
  }

  private void _deleteLayout()
  {
    if (DBG)
    {
      Log.i(TAG, "_deleteLayout");
    }
    if (mLayout != null)
    {
      mLayout.removeLayoutListener(this);
      mLayout.delete();
      mLayout = null;
    }
  }

  private void _deletePage()
  {
    if (DBG)
    {
      Log.i(TAG, "_deletePage");
    }
    if (mPage != null)
    {
      mPage.delete();
      mPage = null;
    }
  }

  /**
   * Content and layout come from the page, so they are deleted before the page and the document.
   */
  private void _deleteDocument()
  {
    if (DBG)
    {
      Log.d(TAG, "_deleteDocument");
    }

    _deleteContent();
    _deleteLayout();

    if (mDocument != null)
    {
      _deletePage();

      // The backing file is removed from disk, so temporary documents from _open and unserialize
      // do not pile up in the cache directory.
      File file = mDocument.getFile();
      if (file != null && file.exists())
      {
        file.delete();
      }

      mDocument.removeListener(this);

      // The document is removed from storage, then its wrapper deleted.
      mDocument.remove();
      mDocument.delete();
      mDocument = null;
    }
  }

  //////////////////////////////////////////////////////////////
  // export methods
  //////////////////////////////////////////////////////////////

  public String getResultAsText()
  {
    // Cached text export; empty until a recognition or solve has produced a tree.
    return mExportResults.sText;
  }

  public String getResultAsMathML()
  {
    return mExportResults.sMathML;
  }

  public String getResultAsLaTeX()
  {
    return mExportResults.sLaTeX;
  }

  /**
   * Returns null before a document is loaded or when there is no ink or layout content.
   */
  public Bitmap getResultAsImage(android.content.Context context)
  {
    if (DBG)
    {
      Log.d(TAG, "getResultAsImage");
    }
    if (isState(WidgetState.RELEASED) || isState(WidgetState.REGISTERED) || isState(WidgetState.LOADING_DOCUMENT))
    {
      if (DBG)
      {
        Log.i(TAG, "getResultAsImage cancelled, unable to proceed inside state: " + state());
      }
      return null;
    }
    if (isEmpty())
    {
      return null;
    }

    // The document lock and selection are held while the extent is read and are deleted in finally
    // even if export throws.
    final ModelLock lock = new ModelLock(mDocument);
    final Selection selection = new Selection(mLayout);

    try
    {
      selection.selectAll();
      Extent extent = selection.getExtent();
      // The extent corners are mapped to view pixels to crop the rendered view.
      Point point = mTransform.map(extent.getXMin(), extent.getYMin());
      float left = point.getX();
      float top = point.getY();
      point.delete();
      point = mTransform.map(extent.getXMax(), extent.getYMax());
      float right = point.getX();
      float bottom = point.getY();
      point.delete();
      extent.delete();
      float cropWidth = right - left;
      float cropHeight = bottom - top;
      // Padding is ten percent of the shorter side; example: a 200 by 50 pixel extent gets delta
      // 5, so the crop is 210 by 60.
      float delta = cropWidth > cropHeight ? 0.1f * cropHeight : 0.1f * cropWidth;
      RectF rect = new RectF(left - delta, top - delta, right + delta, bottom + delta);
      return PictureExporter.generateData(context, rect, mMathView.getRootView(), mMathView.getInkView().getBitmap());
    }
    finally
    {
      selection.delete();
      lock.delete();
    }
  }

  /**
   * Asks for one box per character of the label at the reference font height, in the typeface
   * named by the style; globalBoundingBox is passed in empty and addSymbols reads its size back as
   * the box of the whole label.
   */
  private List<RectF> _getSubCharactersRectForReferenceFontSize(String label, InkStyle style, RectF globalBoundingBox)
  {
    if (DBG)
      Log.d(TAG, "_getSubCharactersRectForReferenceFontSize");

    return CharacterBoxes.getCharacterBoxes( FontManager.getTypeface(style.getFontFamily(), style.getFontStyle()), label, CharacterBoxes.getCharacterBoundingBoxReferenceFontHeight(), globalBoundingBox);
  }

  /**
   * Wraps a single symbol in a list, so undo and state rules are those of addSymbols.
   */
  public void addSymbol(final MathWidgetApi.Symbol symbol, boolean undoable)
      throws IllegalArgumentException
  {
    if (DBG)
      Log.d(TAG, "addSymbol");

    List<MathWidgetApi.Symbol> list = new ArrayList<MathWidgetApi.Symbol>(1);
    list.add(symbol);
    addSymbols(list, undoable);
  }

  /**
   * Splits each symbol label into one symbol per character, sizing each character from its
   * reference glyph box scaled to the caller's box, then adds them in one step.
   */
  public void addSymbols(final List<MathWidgetApi.Symbol> symbols, boolean undoable)
      throws IllegalArgumentException
  {
    if (DBG)
      Log.d(TAG, "addSymbols(final List<MathWidgetApi.Symbol> symbols, boolean undoable)");

    // Input from the caller is new content, so the next internal solve animates.
    mUseUndoRedo = false;
    // Symbols can only be added once the document is configured.
    if (isState(WidgetState.RELEASED) || isState(WidgetState.REGISTERED) || isState(WidgetState.LOADING_DOCUMENT) || isState(WidgetState.READY_TO_CONFIGURE) || isState(WidgetState.CONFIGURING))
    {
      if (DBG)
        Log.i(TAG, "addSymbols cancelled, unable to proceed inside state: " + state());
      return;
    }

    // RECOGNIZING lets the recognition callbacks treat the added glyphs like fresh ink.
    setState(WidgetState.RECOGNIZING);

    // Non-undoable input resets the undo stack, and message 10 refreshes the undo/redo state.
    if (!undoable)
    {
      mPage.preventUndo();
      // 10: undo/redo state changed
      mActionsHandler.sendMessage(mActionsHandler.obtainMessage(10));
    }

    List<MathWidgetApi.Symbol> singleCharactersList = new ArrayList<MathWidgetApi.Symbol>();

    // Separate word symbol into character symbol
    final InkStyle regularStyle = mLayout.resolveStyle(VO_INK_T.Glyph.swigValue(), "regularstyle");
    final InkStyle transientStyle = mLayout.resolveStyle(VO_INK_T.Glyph.swigValue(), "transientstyle");

    for (MathWidgetApi.Symbol symbol : symbols)
    {
      String label = symbol.label;
      int characterLength = label.length();
      RectF globalBoundingBox = new RectF();

      List<RectF> rectangles = _getSubCharactersRectForReferenceFontSize(label, symbol.transitory ? transientStyle : regularStyle, globalBoundingBox);

      // Checked for each symbol before the scale factors below divide by these sizes.
      if (symbol.boundingBox.width() == 0.0f || symbol.boundingBox.height() == 0.0f)
        throw new IllegalArgumentException("A symbol's bounding box cannot have a null width or height.");

      // Scale from reference size to requested size; example: a label "ab" with reference boxes 30
      // and 20 wide, 40 high, placed in a 100 by 80 box gives factors 0.5 and 0.5.
      float scalingXFactor = globalBoundingBox.width() / symbol.boundingBox.width();
      float scalingYFactor = globalBoundingBox.height() / symbol.boundingBox.height();

      float currentXOffset = symbol.boundingBox.left;
      float currentYOffset = symbol.boundingBox.top;

      // cycling through the symbol label split into characters
      for (int characterIndex = 0; characterIndex < characterLength; characterIndex++)
      {
        String character = label.substring(characterIndex, characterIndex + 1);
        RectF rect = rectangles.get(characterIndex);

        // Continuing the example at left 10: "a" spans x 10 to 70 and "b" 70 to 110; every
        // character starts at the symbol's top and takes its own scaled height.
        float x = currentXOffset;
        float y = currentYOffset;
        float width = rect.width() / scalingXFactor;
        float height = rect.height() / scalingYFactor;

        currentXOffset = currentXOffset + width;

        RectF boundingBox = new RectF(x, y, x + width, y + height);
        MathWidgetApi.Symbol modifiedSymbol = new MathWidgetApi.Symbol(character, boundingBox, symbol.transitory);

        singleCharactersList.add(modifiedSymbol);
      }
    }

    regularStyle.delete();
    transientStyle.delete();

    // An undoable batch goes into one transaction, so a single undo removes every added character.
    if (undoable)
    {
      Transaction t = new Transaction(mPage);
      _addSymbols(singleCharactersList);
      t.commit();
      t.delete();
    }
    else
    {
      _addSymbols(singleCharactersList);
    }
    // New content invalidates any earlier solve.
    mIsSolvedAndBeautified = false;
  }

  /**
   * Under a document lock, turns each character box from view pixels into document units, creates
   * glyphs for its label, and adds them to the layout with the regular or transient style.
   */
  private void _addSymbols(final List<MathWidgetApi.Symbol> singleCharactersList)
  {
    if (DBG)
      Log.d(TAG, "_addSymbols(final List<MathWidgetApi.Symbol> singleCharactersList)");

    // Lock the Document
    ModelLock lock = new ModelLock(mDocument);

    Selection currentSelection = new Selection(mLayout);

    for (MathWidgetApi.Symbol symbol : singleCharactersList)
    {
      Point p = mTransform.imap(symbol.boundingBox.left, symbol.boundingBox.top);
      // The width and height go through imap as a point, giving the parallelogram's ux and uy.
      Point v = mTransform.imap(symbol.boundingBox.width(), symbol.boundingBox.height());

      float x = p.getX();
      float y = p.getY();
      float ux = v.getX();
      float uy = v.getY();

      p.delete();
      v.delete();

      Parallelogram parallelogram = new Parallelogram();
      parallelogram.setX(x);
      parallelogram.setY(y);
      parallelogram.setUx(ux);
      parallelogram.setUy(uy);

      List<Parallelogram> parallelograms = new ArrayList<Parallelogram>();
      parallelograms.add(parallelogram);

      List<Glyph> glyphs = mLayout.createGlyphsFromLabel(parallelograms, symbol.label);

      parallelogram.delete();

      for (Parallelogram parallelogramToDelete : parallelograms)
        parallelogramToDelete.delete();

      String style = symbol.transitory ? "transientstyle" : "regularstyle";
      Selection globalSymbolSelection = new Selection(mLayout);

      // Add every glyph of the character to the layout
      for (int glyphIndex = 0; glyphIndex < glyphs.size(); ++glyphIndex)
      {
        // Each glyph becomes a layout string item in the chosen style; the returned selections are
        // combined to cover the whole character.
        LayoutItemString itemString = mLayout.makeString(glyphs.get(glyphIndex), style);

        Selection glyphSelection = mLayout.addLayoutItem(itemString);
        itemString.delete();

        globalSymbolSelection.combine(glyphSelection, Selection.Mode.UNION);
        glyphSelection.delete();
      }

      // Transient characters are drawn in the layout but left out of the selection handed to the
      // math field, so they are not recognized.
      if (!symbol.transitory)
        currentSelection.combine(globalSymbolSelection, Selection.Mode.UNION);
      globalSymbolSelection.delete();


      // Free glyphs
      for (Glyph glyph : glyphs)
        glyph.delete();
    }

    if (mContent != null)
    {
      // Hands the regular glyphs to the math field for recognition.
      mContent.addItems("MathArea/MathContentField", currentSelection);
    }

    currentSelection.delete();
    lock.delete();
  }

  //
  // Symbols
  //

  public List<MathWidgetApi.Symbol> getResultAsSymbolList(android.content.Context context)
  {
    // Returns the cached symbols from the last export; the context argument is not used.
    return mExportResults.sSymbols;
  }


  /**
   * Builds one symbol per tree node from its beautified bounding box mapped to view pixels,
   * keeping the node label and transient flag.
   */
  private List<MathWidgetApi.Symbol> _getResultAsSymbolsList(MathTree tree)
  {
    if (DBG)
      Log.d(TAG, "_getResultAsSymbolsList");

    List<MathWidgetApi.Symbol> result = new ArrayList<MathWidgetApi.Symbol>();

    List<Node> nodesList = tree.getNodesList();

    long listSize = nodesList.size();

    // Empty trees and a released transform give an empty list.
    if (listSize <= 0 || mTransform == null)
      return result;

    for (int nodeIndex = 0; nodeIndex < listSize; nodeIndex++)
    {
      Node node = nodesList.get(nodeIndex);
      Rectangle beautifiedBoundingBox = node.getBoundingBoxBeautified();
      Point topLeft = mTransform.map(beautifiedBoundingBox.getLeft(), beautifiedBoundingBox.getTop());
      Point bottomRight = mTransform.map(beautifiedBoundingBox.getRight(), beautifiedBoundingBox.getBottom());
      RectF box = new RectF(topLeft.getX(), topLeft.getY(), bottomRight.getX(), bottomRight.getY());

      result.add(new MathWidgetApi.Symbol(node.getLabel(), box, node.isTransient()));
      topLeft.delete();
      bottomRight.delete();
    }

    return result;
  }

  /**
   * Finds the math and grid views by tag in the widget and connects their listeners to this
   * controller.
   */
  private void _setWidget(MathWidget widget)
  {
    if (DBG)
      Log.d(TAG, "_setWidget");

    // get the math view
    mMathView = (MathView) widget.findViewWithTag("equationView");
    mMathView.setViewTransform(mTransform);
    mMathView.setOnPrivatePenListener(new OnPrivatePenListener() {
      @Override
      public void onPenDown(CaptureInfo info, boolean isBase) {
        if (DBG) Log.d(TAG, "onPenDown");
        Message msg;
        // Pen events are posted as handler messages: codes 22 to 25 when isBase is set, 18 to 21
        // otherwise.
        if (isBase)
          msg = mActionsHandler.obtainMessage(22, info);
        else
          msg = mActionsHandler.obtainMessage(18, info);
        mActionsHandler.sendMessage(msg);
      }

      @Override
      public void onPenMove(CaptureInfo info, boolean isBase) {
        if (DBG) Log.d(TAG, "onPenMove");
        Message msg;
        if (isBase)
          msg = mActionsHandler.obtainMessage(23, info);
        else
          msg = mActionsHandler.obtainMessage(19, info);
        mActionsHandler.sendMessage(msg);
      }

      @Override
      public void onPenUp(CaptureInfo info, boolean isBase) {
        if (DBG) Log.d(TAG, "onPenUp");
        Message msg;
        if (isBase)
          msg = mActionsHandler.obtainMessage(24, info);
        else
          msg = mActionsHandler.obtainMessage(20, info);
        mActionsHandler.sendMessage(msg);
      }

      @Override
      public void onPenAbort(boolean isBase) {
        if (DBG) Log.d(TAG, "onPenAbort");
        Message msg;
        if (isBase)
          msg = mActionsHandler.obtainMessage(25);
        else
          msg = mActionsHandler.obtainMessage(21);
        mActionsHandler.sendMessage(msg);
      }
    });

    mMathView.setOnConfigurationChangedListener(new OnConfigurationChangedListener() {
      @Override
      public void configurationChanged() {
        if (DBG) Log.d(TAG, "configurationChanged");

        // A running animation is stopped and a delayed solve without direct-solve is scheduled, so
        // the result is recomputed after the view configuration change.
        if (isState(WidgetState.ANIMATING)) // -> Stop the animation
          mMathView.stopAnimation();

        solveWithDelay(false);
      }
    });

    // get the grid view
    mGridView = (GridView) widget.findViewWithTag("gridView");

    // The grid view will call buildGrid on this controller once it knows its size.
    mGridView.setListener(this);
  }

  /**
   * Removes all content from the layout, keeping the clear undoable unless notifyListeners is
   * false.
   */
  @Override
  public void clear(boolean notifyListeners)
  {
    if (DBG)
    {
      Log.d(TAG, "clear");
    }
    // 13: clear
    if (mActionsHandler.hasMessages(13))
    {
      mActionsHandler.removeMessages(13);
    }

    // While the engine is busy or animating, the animation is stopped and the clear retried as
    // message 13 after SHORT_DELAY with the same flag.
    if (isBusy() || isState(WidgetState.ANIMATING))
    {
      mMathView.stopAnimation();
      mActionsHandler.sendMessageDelayed(mActionsHandler.obtainMessage(13, notifyListeners), SHORT_DELAY);
      return;
    }

    // Only a configured document moves to CLEARED; earlier states are refused.
    if (isState(WidgetState.IDLE) || isState(WidgetState.RECOGNIZING) || isState(WidgetState.SOLVING) || isState(WidgetState.ANIMATING))
    {
      setState(WidgetState.CLEARED);
    }
    else
    {
      if (DBG)
        Log.i(TAG, "clear cancelled, unable to proceed inside state: " + state());
      return;
    }
    // With nothing on the page only the export cache is reset.
    if (isEmpty())
    {
      _initializeExportResult();
      return;
    }

    _initializeExportResult();

    // Recognition callbacks caused by clearing the layout will not recompute the exports, which
    // are reset just above.
    mSkipRecognitionUpdate = true;
    mIsSolvedAndBeautified = false;
    mIsSolveRequested = false;

    // A solve scheduled for the old content must not run on the cleared page.
    cancelDelayedSolve();

    final ModelLock lock = new ModelLock(mPage);

    // Commit the clear inside a Transaction so that it is possible to undo it
    final Transaction transaction = new Transaction(mPage);
    mLayout.clear();
    transaction.commit();
    transaction.delete();

    if (!notifyListeners)
    {
      // Notice that this will reset the Undo Redo Stack
      mPage.preventUndo();
      mActionsHandler.sendMessage(mActionsHandler.obtainMessage(10));
    }

    lock.delete();

    // 12: content might be empty
    if (mActionsHandler.hasMessages(12))
    {
      mActionsHandler.removeMessages(12);
    }
    // Any pending message 12 is replaced, so only one fires LONG_DELAY after the last clear,
    // carrying the notify flag.
    mActionsHandler.sendMessageDelayed(mActionsHandler.obtainMessage(12, notifyListeners), LONG_DELAY);

    // The solver will not report the angle unit again for an empty page, so it is reset here and
    // reported as unused.
    if (mIsAngleUnitUsed)
    {
      mIsAngleUnitUsed = false;
      // 6: angle unit event
      mActionsHandler.sendMessage(mActionsHandler.obtainMessage(6, false));
    }
  }

  @Override
  public void clearView()
  {
    // Clears only the view; the document and layout keep their content.
    mMathView.clear();
  }

  /**
   * A null Uri becomes a null path, which leads to a temporary document.
   */
  private boolean _open(android.content.Context context, Uri uri)
  {
    return _open(context, uri == null ? null : uri.getPath());
  }

  private boolean _open(android.content.Context context, String path)
  {
    // A null or empty path becomes a null file, which leads to a temporary document.
    return _open(context, path == null || path == "" ? null : new File(path));
  }

  /**
   * Opens or creates the engine document, makes sure it has a page, an endless MathArea and the
   * math field, then hands over to _endDocumentLoading.
   */
  private boolean _open(android.content.Context context, File file)
  {
    if (DBG)
    {
      Log.d(TAG, "_open: file = " + file);
    }

    // A freshly loaded document is not an undo or redo result.
    mUseUndoRedo = false;

    // RELEASED has no context to create a document with.
    if (isState(WidgetState.RELEASED))
    {
      if (DBG)
        Log.i(TAG, "_open cancelled, unable to proceed inside state: " + state());
      return false;
    }
    setState(WidgetState.LOADING_DOCUMENT);

    if (file == null)
    {

      if (DBG)
        Log.d(TAG, "_open: random file");

      // Example: cache directory plus "MathWidget-" plus the current milliseconds plus ".backup",
      // unique per call.
      String path = new StringBuilder(context.getCacheDir().getAbsolutePath()).append(File.separator).append(TMP_FILENAME).append("-").append(System.currentTimeMillis()).append(TMP_FILENAME_EXTENSION).toString();

      if (DBG)
        Log.d(TAG, "_open: path = " + path);

      File tmp = new File(path);
      tmp.deleteOnExit();
      mDocument = new Document(tmp);

    }
    else
    {
      if (DBG)
      {
        Log.d(TAG, "_open: path = " + file.getAbsolutePath());
      }

      // The first recognition after loading an existing file will not rewrite the exports.
      mSkipRecognitionUpdate = true;
      try {
        // On EngineError the method returns false with the state still LOADING_DOCUMENT.
        mDocument = new Document(file);
      }
      catch(EngineError e) {
        Log.d(TAG, "Fail to create a Document from specific file (" + file.getAbsolutePath() + ")");
        e.printStackTrace();
        return false;
      }
    }
    mDocument.addListener(this);

    // get the page
    // if there is no page in this document, create an empty one
    mPage = mDocument.hasPages() ? _getPage() : mDocument.addPage();

    // get layout
    mLayout = mPage.getLayout();
    mLayout.addLayoutListener(this);

    // get content
    mContent = mPage.getContent();
    if (!mContent.activeAreaExist("MathArea"))
    {
      // Create an active area that is endless
      final Extent extent = new Extent(-Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
      ActiveArea activeArea = mContent.addActiveArea(extent, "MathArea");
      activeArea.delete();
      extent.delete();
    }
    if (!mContent.hasContentField("MathArea/MathContentField"))
    {
      if (DBG)
      {
        Log.d(TAG, "_configureDocument: add content field to document (MathContentField)");
      }
      try
      {
        // A failure to add the field is only logged; the document still loads.
        mContent.addContentField("MathArea/MathContentField", ContentFieldType.MATH);
      }
      catch(EngineError e)
      {
        Log.d(TAG, e.getMessage());
        e.printStackTrace();
      }

    }
    mContent.addListener(this);

    // READY_TO_CONFIGURE lets the style sheet be applied next, before configure runs.
    setState(WidgetState.READY_TO_CONFIGURE);

    _endDocumentLoading();
    return true;
  }

  /**
   * Applies the style sheet, builds the math pen, sets the baseline from any content already in
   * the document, enables the view and resets the undo stack.
   */
  private void _endDocumentLoading()
  {
    if (DBG)
    {
      Log.d(TAG, "_endDocumentLoading");
    }

    // Apply the current style settings
    onSettingsChanged();

    // configure mathpen
    // get the current tree
    synchronized (mReleaseLock)
    {
      if (mPage != null && mLayout != null)
      {
        _configureMathPen(mPage);
        MathTree mathTree = _getCurrentMathTree();
        _updateBaselinePosition(mathTree);
        if (mathTree != null)
        {
          mathTree.delete();
        }

        // enable on the MathView Top Layer
        mMathView.enable(mLayout, mMathPen);

        // Reset the undo stack
        mPage.preventUndo();
      }
    }
    // Message 10 refreshes the undo/redo state for the new document.
    mIsWriting = true;
    mActionsHandler.sendMessage(mActionsHandler.obtainMessage(10));
  }

  /**
   * Returns null for a null or empty tree; otherwise a new MathTree the caller must delete.
   */
  private MathTree _solve(MathTree mathTree)
  {
    if (DBG)
    {
      Log.d(TAG, "_solve");
    }

    if (mathTree == null)
    {
      return null;
    }

    final List<Node> nodesList = mathTree.getNodesList();
    final int listSize = nodesList.size();
    // The local node list is only needed for its size.
    nodesList.clear();

    if (listSize == 0)
    {
      return null;
    }

    MathSolver solver = new MathSolver();
    // The solver reports angle-unit usage; only a change is stored and posted as message 6.
    solver.setUnitListener(new IUnitListener()
    {
      @Override
      public void unitChanged()
      {
      }

      @Override
      public void angleUnitIsUsed(boolean isUsed)
      {
        if (mIsAngleUnitUsed != isUsed)
        {
          mIsAngleUnitUsed = isUsed;
          mActionsHandler.sendMessage(mActionsHandler.obtainMessage(6, mIsAngleUnitUsed));
        }
      }

      @Override
      public void degreeSelected()
      {
      }

      @Override
      public void radianSelected()
      {
      }
    });

    MathTree solveTree = new MathTree();
    try
    {
      // Solves with the cached decimal count, separator, angle unit and rounding mode.
      Node rootNode = solver.solve(mathTree, mSettingsCache.getDecimalsCount(), mSettingsCache.getDecimalsSeparator(), mSettingsCache.getAngleUnit(), mSettingsCache.getRoundingMode());
      solveTree.setNodesTree(rootNode);
      rootNode.delete();
    }
    catch(IndexOutOfBoundsException e)
    {
      // After this exception the empty solveTree is still returned, so callers that test for null
      // treat it as a result.
      Log.d(TAG,  "IndexOutOfBoundException: May be an incomplete formula");
    }
    finally
    {
      // The listener is detached before the solver is deleted, in both outcomes.
      solver.setUnitListener(null);
      solver.delete();
    }
    return solveTree;
  }

  /**
   * Returns a new beautified tree fitted into the padded capture area, or null when not SOLVING or
   * when beautification throws.
   */
  private MathTree _beautify(MathTree mathTree)
  {
    if (DBG)
    {
      Log.d(TAG,  "_beautify");
    }

    if (!isState(WidgetState.SOLVING))
    {
      if (DBG)
        Log.i(TAG, "_beautify cancelled, unable to proceed inside state: " + state());
      return null;
    }

    // Lock the document
    final ModelLock lock = new ModelLock(mPage);

    // compute boxes for parse
    List<SymbolRectangles> boxes =  MathTreeManipulator.computeSymbolBoxes(mathTree, mLayout);

    // Unlock the document
    lock.delete();

    // add padding
    final Point pt = mMathView.getCaptureSize();
    final float captureWidth = pt.getX();
    final float captureHeight = pt.getY();
    pt.delete();

    // Each padding ratio is divided by four; example: capture width 800 and left and right ratios
    // 0.2 give left 40 and right 760, a 720-wide target.
    final float left = (captureWidth * mSettingsCache.getPaddingRatioLeft()) / 4.0f;
    final float right = captureWidth - (captureWidth * mSettingsCache.getPaddingRatioRight()) / 4.0f;
    final float top = (captureHeight * mSettingsCache.getPaddingRatioTop()) / 4.0f;
    final float bottom = captureHeight - (captureHeight * mSettingsCache.getPaddingRatioBottom()) / 4.0f;
    Rectangle rectangle = new Rectangle(left, top, right - left, bottom - top);

    Beautify beautify = new Beautify();

    MathTree result;
    try
    {
      // parse the math field
      result = beautify.beautifyField(mathTree, boxes, rectangle);
    }
    catch (Throwable engineError)
    {
      boxes.clear();
      beautify.delete();
      rectangle.delete();
      return null;
    }

    boxes.clear();
    beautify.delete();
    rectangle.delete();

    return result;
  }

  /**
   * Public explicit solve: always solves and animates the result and notifies the recognizer
   * listener.
   */
  @Override
  public void solve()
  {
    if (DBG)
    {
      Log.d(TAG, "solve");
    }
    // 14: solve
    if (mActionsHandler.hasMessages(14))
    {
      mActionsHandler.removeMessages(14);
    }

    // While the engine is busy, the request is retried as message 14 after SOLVE_DELAY, replacing
    // any pending retry.
    if (isBusy())
    {
      if (DBG)
      {
        Log.d(TAG, "solve delayed, isBusy");
      }

      mActionsHandler.sendMessageDelayed(mActionsHandler.obtainMessage(14), SOLVE_DELAY);
      return;
    }

    // Only IDLE may start a solve.
    if (!isState(WidgetState.IDLE))
    {
      if (DBG)
      {
        Log.i(TAG, "Solve cancelled, unable to proceed inside state: " + state());
      }
      return;
    }
    setState(WidgetState.SOLVING);
    mIsSolveRequested = true;
    _solveAndBeautified(true, true, true);
  }

  /**
   * Handler-driven solve after recognition or a settings change; whether it solves and beautifies
   * depends on the beautification option.
   */
  @Override
  public void internalSolve(boolean animate)
  {
    if (DBG)
    {
      Log.d(TAG, "internalSolve");
    }

    // Listeners only hear about recognition when this follows new input or an animation, not a
    // settings-only re-solve.
    boolean shouldNotifyListeners = isState(WidgetState.RECOGNIZING) || isState(WidgetState.ANIMATING);

    setState(WidgetState.SOLVING);

    // Undo and redo results are not animated; the flag is consumed here.
    if (mUseUndoRedo)
    {
      mUseUndoRedo = false;
      animate = false;
    }

    // Solving runs when explicitly requested earlier or when the option is FontifyAndSolve or
    // Disabled.
    boolean solve = mIsSolveRequested;

    MathWidgetApi.RecognitionBeautification beautification = mSettingsCache.getBeautificationOption();
    if (beautification == MathWidgetApi.RecognitionBeautification.BeautifyFontifyAndSolve || beautification == MathWidgetApi.RecognitionBeautification.BeautifyDisabled)
    {
      solve = true;
    }

    // The pass runs only for FontifyAndSolve, Fontify or a result already solved; example:
    // Disabled with nothing solved yet skips it.
    if (beautification == MathWidgetApi.RecognitionBeautification.BeautifyFontifyAndSolve || beautification == MathWidgetApi.RecognitionBeautification.BeautifyFontify || mIsSolvedAndBeautified)
    {
      _solveAndBeautified(solve, animate, shouldNotifyListeners);
    }
  }

  /**
   * Parses the current tree, solves it when asked, refreshes the exports, beautifies, then
   * animates the result or writes it straight into the model.
   */
  private void _solveAndBeautified(boolean solve, boolean animate, boolean shouldNotifyListeners)
  {
    if (DBG)
    {
      Log.d(TAG, "_solveAndBeautified");
    }

    if (!isState(WidgetState.SOLVING))
    {
      if (DBG)
        Log.i(TAG, "Solve and beautify cancelled, unable to proceed inside state: " + state());
      return;
    }
    MathTree overwrittenMathTree = _getCurrentMathTree();
    MathTree beautifiedMathTree;
    // An empty page or failed parse returns to IDLE and resets the exports through the null-tree
    // branch below.
    if (!isEmpty() && overwrittenMathTree != null)
    {
      MathTree solveTree;
      if (solve)
      {
        solveTree = _solve(overwrittenMathTree);
        // A successful solve replaces the recognized tree and marks the result as solved.
        if (solveTree != null)
        {
          overwrittenMathTree.delete();
          overwrittenMathTree = solveTree;
          mIsSolvedAndBeautified = true;
        }
      }
      // Listeners see the export refresh bracketed by onRecognitionBegin and onRecognitionEnd.
      if (shouldNotifyListeners && mOnRecognizerUpdateListener != null)
        mOnRecognizerUpdateListener.onRecognitionBegin();
      _updateExportResults(overwrittenMathTree);
      if (shouldNotifyListeners && mOnRecognizerUpdateListener != null)
        mOnRecognizerUpdateListener.onRecognitionEnd();

      if (!isEmpty() && overwrittenMathTree != null)
      {
        beautifiedMathTree = _beautify(overwrittenMathTree);
        overwrittenMathTree.delete();
        // A failed beautify returns to IDLE and leaves the model unchanged.
        if (beautifiedMathTree == null)
        {
          if (DBG)
            Log.w(TAG, "Parse failed");

          setState(WidgetState.IDLE);
          return;
        }
      }
      else
      {
        if (DBG)
          Log.d(TAG, "solve canceled after solve: Empty Page");

        setState(WidgetState.IDLE);
        return;
      }
    }
    else
    {
      if (DBG)
      {
        Log.d(TAG, "solve canceled: Empty Page");
      }
      setState(WidgetState.IDLE);
      if (shouldNotifyListeners && mOnRecognizerUpdateListener != null)
        mOnRecognizerUpdateListener.onRecognitionBegin();
      _updateExportResults(overwrittenMathTree);
      if (shouldNotifyListeners && mOnRecognizerUpdateListener != null)
        mOnRecognizerUpdateListener.onRecognitionEnd();
      return;
    }
    // Export data according to the specified parameters
    _updateExportResults(beautifiedMathTree);
    // The recognition pass that the model update triggers will not overwrite these exports.
    mSkipRecognitionUpdate = true;
    _updateBaselinePosition(beautifiedMathTree);
    if (animate)
    {
      // The animation takes over the beautified tree and deletes it when it ends or resets.
      _animate(beautifiedMathTree);
    }
    else
    {
      _updateDocModel(beautifiedMathTree);
      overwrittenMathTree.delete();
      setState(WidgetState.IDLE);
    }
  }

  /**
   * Plays the beautified tree on the math view; the model itself is updated when the animation
   * starts.
   */
  private void _animate(final MathTree mathTree)
  {
    if (DBG)
      Log.d(TAG, "_animate");

    // Without a view the tree is freed and nothing is shown.
    if (mMathView == null)
    {
      if (DBG)
        Log.d(TAG, "_animate cancelled, math view is null!");

      mathTree.delete();
      return;
    }

    // Run the animation through the actions handler
    mActionsHandler.post(new Runnable()
    {

      @Override
      public void run()
      {
        // The runnable runs later on the handler, so the state is checked again; new ink may have
        // moved it away from SOLVING.
        if (!isState(WidgetState.SOLVING))
        {
          if (DBG)
            Log.i(TAG, "_animate cancelled, unable to proceed inside state: " + state());
          mathTree.delete();
          return;
        }

        // set animation listener
        mMathView.setAnimationListener(new IMathAnimationListener()
        {
          @Override
          public void onMathAnimationStart()
          {
            // The model is updated only once the animation has begun, under ANIMATING.
            setState(WidgetState.ANIMATING);
            _updateDocModel(mathTree);
          }

          @Override
          public void onMathAnimationEnd()
          {
            // Only an animation still in ANIMATING returns to IDLE and refreshes the undo/redo
            // state.
            if (isState(WidgetState.ANIMATING))
            {
              setState(WidgetState.IDLE);
              mActionsHandler.sendMessage(mActionsHandler.obtainMessage(10));
            }
            if (mathTree != null)
            {
              mathTree.delete();
            }
          }

          @Override
          public void onMathAnimationCanHide()
          {

          }

          @Override
          public void reset()
          {
            if (mathTree != null)
            {
              mathTree.delete();
            }
          }
        });

        if (mPage.canUndo() || mPage.canRedo())
          mActionsHandler.sendMessage(mActionsHandler.obtainMessage(10));

        // Lock the document
        final ModelLock lock = new ModelLock(mPage);
        // The node list is handed to the view under the page lock; the node wrappers are deleted
        // once startAnimation returns.
        final List<Node> nodesList = mathTree.getNodesList();
        mMathView.startAnimation(mLayout, nodesList);
        for (Node node : nodesList)
        {
          node.delete();
        }

        // Unlock the document
        lock.delete();
      }
    });
  }

  /**
   * Writes the tree into the math field of the page; fontified glyphs go into the expression tree
   * only for the Fontify options.
   */
  private void _updateDocModel(final MathTree mathTree)
  {
    if (DBG)
    {
      Log.d(TAG, "_updateDocModel");
    }

    MathWidgetApi.RecognitionBeautification beautification = mSettingsCache.getBeautificationOption();
    boolean fontifyIntoExpressionTree = (beautification == MathWidgetApi.RecognitionBeautification.BeautifyFontifyAndSolve || beautification == MathWidgetApi.RecognitionBeautification.BeautifyFontify);

    final Update update = new Update(mPage);

    // Lock the document
    final ModelLock lock = new ModelLock(mPage);
    try
    {
      // update the model
      update.updateDocModel(mathTree, "MathArea/MathContentField", fontifyIntoExpressionTree);
    } catch (IndexOutOfBoundsException e)
    {
      // After a failed update the next recognition pass refreshes the exports again.
      mSkipRecognitionUpdate = false;
      Log.d(TAG, "IndexOutOfBoundException: May be an incomplete formula");
    } catch (Exception e)
    {
      mSkipRecognitionUpdate = false;
      Log.d(TAG, "Exception: Error while attempting to update the document");
    }
    finally
    {
      // Unlock the document
      lock.delete();
      update.delete();

      // Runs in every outcome so the next strokes start a new writing session.
      mIsWriting = true;
    }
  }

  /**
   * Exports the tree's root as MathML, LaTeX and text plus a symbol list; before configuration, or
   * with a null tree or root, it resets the cache instead.
   */
  private void _updateExportResults(MathTree tree)
  {
    if (DBG)
    {
      Log.d(TAG, "_updateExportResults");
    }

    if (isState(WidgetState.RELEASED) || isState(WidgetState.REGISTERED) || isState(WidgetState.LOADING_DOCUMENT) || isState(WidgetState.READY_TO_CONFIGURE) || isState(WidgetState.CONFIGURING))
    {
      _initializeExportResult();
      return;
    }

    if (tree == null)
    {
      _initializeExportResult();
      return;
    }

    Node rootNode = tree.getRootNode();
    if (rootNode == null)
    {
      _initializeExportResult();
      return;
    }

    String sMathML = com.evtatec.atk.math.Export.exportMath(rootNode, OutputFormat.MATHML);
    String sTex = com.evtatec.atk.math.Export.exportMath(rootNode, OutputFormat.LATEX);
    String sText = com.evtatec.atk.math.Export.exportMath(rootNode, OutputFormat.TEXT);

    rootNode.delete();
    List<MathWidgetApi.Symbol> symbols = _getResultAsSymbolsList(tree);
    mExportResults = new Export(sTex, sMathML, sText, symbols);
  }

  private void _initializeExportResult()
  {
    // Placeholders: empty text and LaTeX, an empty math element for MathML, and an empty symbol
    // list.
    mExportResults = new Export("", "<math xmlns='http://www.w3.org/1998/Math/MathML'></math>", "", new ArrayList<MathWidgetApi.Symbol>());
  }

  /**
   * Parses the math field into a new MathTree under the document lock; returns null before
   * loading, without a field, or when parsing fails, and the caller must delete a returned tree.
   */
  private MathTree _getCurrentMathTree()
  {
    if (DBG)
    {
      Log.d(TAG, "_getCurrentMathTree");
    }
    if (isState(WidgetState.RELEASED) || isState(WidgetState.REGISTERED) || isState(WidgetState.LOADING_DOCUMENT))
    {
      if (DBG)
        Log.i(TAG, "_getCurrentMathTree cancelled, unable to proceed inside state: " + state());
      return null;
    }

    // initialize variable
    MathTree mathTree = null;
    // Lock the document
    final ModelLock lock = new ModelLock(mDocument);


    if (mPage != null && mContent != null && mContent.hasContentField("MathArea/MathContentField"))
    {
      MathTree tree = new MathTree(mPage);
      if (tree.parse("MathArea/MathContentField"))
        mathTree = tree;
      else
        tree.delete();
    }

    // Unlock the document
    lock.delete();
    return mathTree;
  }

  public boolean canUndo()
  {
    // False while not yet loaded, during an animation, or without a page.
    boolean canUndo = !isState(WidgetState.REGISTERED) && !isState(WidgetState.ANIMATING) && mPage != null && mPage.canUndo();
    if (DBG)
      Log.d(TAG, "canUndo: " + canUndo);
    return canUndo;
  }

  public boolean canRedo()
  {
    boolean canRedo = !isState(WidgetState.REGISTERED) && !isState(WidgetState.ANIMATING) && mPage != null && mPage.canRedo();
    if (DBG)
      Log.d(TAG, "canRedo: " + canRedo);
    return canRedo;
  }

  /**
   * Undoes one step once the widget is idle; while animating, solving or busy the call is
   * re-posted to the handler and tried again on its next turn.
   */
  public void undo()
  {
    if (DBG)
      Log.d(TAG, "undo");
    if (isState(WidgetState.ANIMATING) || isState(WidgetState.SOLVING) || isBusy())
    {

      mActionsHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          if (DBG)
            Log.d(TAG, "undo delayed");
          undo();
        }
      });
      return;
    }

    if (isState(WidgetState.IDLE))
    {
      // Recognition after the undo refreshes the exports only with FontifyAndSolve; in other modes
      // the result stays as left by the undo.
      mSkipRecognitionUpdate = mSettingsCache.getBeautificationOption() != MathWidgetApi.RecognitionBeautification.BeautifyFontifyAndSolve;
      // The next internal solve will not animate and the next recognition starts a writing
      // session.
      mUseUndoRedo = true;
      mIsSolvedAndBeautified = false;
      mIsSolveRequested = false;

      final ModelLock lock = new ModelLock(mPage);
      mPage.undo();
      lock.delete();
      // An undo that empties the page puts the baseline back to the grid default.
      if (isEmpty())
      {
        _resetBaselinePosition();
      }
    }
    else
    {
      if (DBG)
        Log.i(TAG, "undo cancelled, unable to proceed inside state: " + state());
    }
  }

  /**
   * Same rules as undo, without the baseline reset.
   */
  public void redo()
  {
    if (DBG)
      Log.d(TAG, "redo");
    if (isState(WidgetState.ANIMATING) || isState(WidgetState.SOLVING) || isBusy())
    {
      mActionsHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          if (DBG)
            Log.d(TAG, "redo delayed");
          redo();
        }
      });
      return;
    }

    if (isState(WidgetState.IDLE))
    {
      mSkipRecognitionUpdate = mSettingsCache.getBeautificationOption() != MathWidgetApi.RecognitionBeautification.BeautifyFontifyAndSolve;
      mUseUndoRedo = true;
      mIsSolvedAndBeautified = false;
      mIsSolveRequested = false;

      final ModelLock lock = new ModelLock(mPage);
      mPage.redo();
      lock.delete();
    }
    else
    {
      if (DBG)
        Log.i(TAG, "redo cancelled, unable to proceed inside state: " + state());
    }
  }

  /**
   * Saves the document and waits for documentSaved before returning its file; returns null before
   * configuration or when interrupted.
   */
  private File _saveAsFile()
  {
    if (DBG)
    {
      Log.d(TAG, "_saveAsFile");
    }

    if (isState(WidgetState.RELEASED) || isState(WidgetState.REGISTERED) || isState(WidgetState.LOADING_DOCUMENT)|| isState(WidgetState.READY_TO_CONFIGURE) || isState(WidgetState.CONFIGURING))
    {
      if (DBG)
        Log.i(TAG, "_saveAsFile cancelled, unable to proceed inside state: " + state());
      return null;
    }

    // The save is asynchronous; documentSaved notifies mSynchronizationSave to end the wait below.
    mDocument.save();

    // Wait for documentSaved, with a timeout
    synchronized (mSynchronizationSave)
    {
      try
      {
        // The wait ends on notification or after TIMEOUT_DOCUMENT_SAVE milliseconds; either way
        // the file is returned.
        mSynchronizationSave.wait(TIMEOUT_DOCUMENT_SAVE);
      }
      catch (InterruptedException e)
      {
        Log.e(TAG, "serialize: interrupted exception while waiting for the Document to be saved");
        return null;
      }
    }


    return mDocument.getFile();
  }

  /**
   * Saves the document, then reads the whole file into a byte array sized by the file length with
   * one read call.
   */
  public byte[] serialize(android.content.Context context)
  {
    if (DBG)
    {
      Log.d(TAG, "serialize");
    }

    //
    // Create buffer reader
    // Save file, then open input stream to read its content and write that content into the buffer
    //
    File file = _saveAsFile();

    if (DBG)
    {
      Log.d(TAG, "serialize: from path = " + file.getAbsolutePath());
    }

    byte[] bytes = null;
    try
    {
      // open stream
      FileInputStream fis = new FileInputStream(file);

      // read content
      bytes = new byte[(int) file.length()];
      fis.read(bytes);

      // close stream
      fis.close();

    }
    catch(FileNotFoundException e)
    {
      if (DBG)
      {
        Log.d(TAG, "serialize: Fail to save the content of the Document (file not found)");
      }
      e.printStackTrace();
    }
    catch(IOException e)
    {
      if (DBG)
      {
        Log.d(TAG, "serialize: Fail to write the MathWidget content");
      }
      e.printStackTrace();
    }

    finally
    {
      if (DBG)
      {
        Log.d(TAG, "serialize: done");
      }
      // Whatever happened, return what has been read so far
      return bytes;
    }
  }

  /**
   * Replaces the current document with one restored from bytes written to a new temporary file,
   * keeping views, settings and search directories.
   */
  public boolean unserialize(android.content.Context context, byte[] bytes)
  {
    if (DBG)
    {
      Log.d(TAG, "unserialize");
    }

    // Pending engine work is flushed and queued messages dropped so none act on the document about
    // to be deleted.
    if(mContent != null)
    {
      mContent.sync();
    }
    mActionsHandler.removeMessages();
    // REGISTERED is the state from which _open may enter LOADING_DOCUMENT again.
    if (!isState(WidgetState.RELEASED))
      setState(WidgetState.REGISTERED);
    // The release lock keeps isEmpty and isBusy from touching the document while it is deleted.
    synchronized (mReleaseLock)
    {
      mMathView.disable();

      _releaseMathPen();
      _deleteDocument();
    }

    //
    // create a temporary file where to copy the content of the MathWidget
    //
    String path = new StringBuilder(context.getCacheDir().getAbsolutePath()).append(File.separator).append(TMP_FILENAME).append("-").append(System.currentTimeMillis()).append(TMP_FILENAME_EXTENSION).toString();

    if (DBG)
    {
      Log.d(TAG, "unserialize: to path = " + path);
    }

    File file = new File(path);

    try
    {
      // open stream
      FileOutputStream fos = new FileOutputStream(file);

      try
      {
        // write content over the buffer
        fos.write(bytes);

        // purge the content to the temp file
        fos.flush();
      }
      finally
      {
        // close stream, also when the write fails
        fos.close();
      }

      boolean result = _open(context, file);

      // Skip the first update in order to save some calculations
      mSkipRecognitionUpdate = true;

      // A new Content has no search directories, so the stored list is replayed.
      if(mContent != null)
        for(String resourcesPath : mResourcesPath)
          mContent.addConfigurationSearchDir(resourcesPath);

      // Configuration is not repeated; the restored document goes straight to IDLE and the exports
      // are recomputed from its content.
      setState(WidgetState.IDLE);
      updateExportResultsFromBeautificationState();
      return result;
    }
    catch(FileNotFoundException e)
    {
      e.printStackTrace();
      return false;
    }
    catch(IOException e)
    {
      e.printStackTrace();
      return false;
    }
  }

  //////////////////////////////////////////////////////////////
  // settings methods
  //////////////////////////////////////////////////////////////
  public void setTypeface(Typeface typeface)
  {
    if (DBG)
    {
      Log.d(TAG, "setTypeface");
    }
    // A null typeface is ignored.
    if (typeface == null)
    {
      return;
    }

    // Identity comparison: the same Typeface object does not trigger another registration.
    if (typeface != mSettingsCache.getTypeface())
    {
      // A name built from the current milliseconds gives each registered typeface its own font
      // family; the style sheet uses the base name while FontManager gets the name with the
      // "-Regular" suffix.
      String typefaceName = "myfont-" + System.currentTimeMillis();
      FontManager.addTypeface(typefaceName + "-Regular", typeface);
      mSettingsCache.setTypeface(typeface, typefaceName);
      // Style sheet changes are debounced through message 16.
      _onSettingsChanged();
    }
  }

  public void setItalicTypeface(Typeface typeface)
  {
    if (DBG)
    {
      Log.d(TAG, "setItalicTypeface");
    }
    if (typeface == null)
    {
      return;
    }

    if (typeface != mSettingsCache.getItalicTypeface())
    {
      String italicTypefaceName = "myfont-" + System.currentTimeMillis();
      FontManager.addTypeface(italicTypefaceName + "-Italic", typeface);
      mSettingsCache.setItalicTypeface(typeface, italicTypefaceName);
      _onSettingsChanged();
    }
  }

  public void setBaselineColor(int baselineColor)
  {
    if (DBG)
    {
      Log.d(TAG, "setBaselineColor");
    }
    // Baseline looks are passed straight to the grid view and need no re-solve.
    if (mGridView != null)
    {
      mGridView.setBaselineColor(baselineColor);
    }
  }

  public void setBaselineThickness(int baselineThickness)
  {
    if (DBG)
    {
      Log.d(TAG, "setBaselineThickness");
    }
    if (mGridView != null)
    {
      mGridView.setBaselineThickness(baselineThickness);
    }
  }

  public void setBaselineStyle(DashPathEffect baselineStyle)
  {
    if (DBG)
    {
      Log.d(TAG, "setBaselineStyle");
    }
    if (mGridView != null)
    {
      mGridView.setBaselineStyle(baselineStyle);
    }
  }

  public void setTextColor(int textColor)
  {
    if (DBG)
    {
      Log.d(TAG, "setTextColor");
    }
    // Only a real change schedules a style sheet update.
    if (textColor != mSettingsCache.getTextColor())
    {
      mSettingsCache.setTextColor(textColor);
      _onSettingsChanged();
    }
  }

  public void setInkColor(int penColor)
  {
    if (DBG)
    {
      Log.d(TAG, "setInkColor");
    }
    if (penColor != mSettingsCache.getInkColor())
    {
      mSettingsCache.setInkColor(penColor);
      _onSettingsChanged();
    }
  }

  public void setTransientTextColor(int transientTextColor)
  {
    if (DBG)
    {
      Log.d(TAG, "setTransientTextColor");
    }
    if (transientTextColor != mSettingsCache.getTransientTextColor())
    {
      mSettingsCache.setTransientTextColor(transientTextColor);
      _onSettingsChanged();
    }
  }

  public void setInkThickness(int penWidth)
  {
    if (DBG)
    {
      Log.d(TAG, "setInkThickness");
    }
    if (penWidth != mSettingsCache.getInkThickness())
    {
      mSettingsCache.setInkThickness(penWidth);
      _onSettingsChanged();
    }
  }

  public void setPaddingRatio(float left, float top, float right, float bottom)
  {
    if (DBG)
    {
      Log.d(TAG, "setPaddingRatio");
    }
    // Nothing happens when all four ratios are unchanged.
    if (left == mSettingsCache.getPaddingRatioLeft() && top == mSettingsCache.getPaddingRatioTop() && right == mSettingsCache.getPaddingRatioRight()
        && bottom == mSettingsCache.getPaddingRatioBottom())
        return;
    mSettingsCache.setPaddingRatioLeft(left);
    mSettingsCache.setPaddingRatioTop(top);
    mSettingsCache.setPaddingRatioRight(right);
    mSettingsCache.setPaddingRatioBottom(bottom);

    // The grid view draws the same padding that _beautify uses for its target rectangle.
    mGridView.setPaddingRatioLeft(left);
    mGridView.setPaddingRatioTop(top);
    mGridView.setPaddingRatioRight(right);
    mGridView.setPaddingRatioBottom(bottom);

    // New padding changes where beautified symbols go, so a delayed re-solve follows.
    solveWithDelay(false);
  }

  public void setDecimalsCount(int decimalsCount)
  {
    if (DBG)
    {
      Log.d(TAG, "setDecimalsCount");
    }
    if (decimalsCount != mSettingsCache.getDecimalsCount())
    {
      mSettingsCache.setDecimalsCount(decimalsCount);
      // The decimal count only affects solving, so a delayed re-solve applies it.
      solveWithDelay(false);
    }
  }

  public void setBeautificationOption(MathWidgetApi.RecognitionBeautification beautificationOption)
  {
    if (DBG)
    {
      Log.d(TAG, "setBeautificationOption");
    }
    if (beautificationOption != mSettingsCache.getBeautificationOption())
    {
      mSettingsCache.setBeautificationOption(beautificationOption);
      // A new option decides on the next internalSolve whether to solve and beautify.
      solveWithDelay(false);
    }
  }

  /**
   * Any engine rounding mode other than Rounding is reported as TRUNCATION.
   */
  public MathWidgetApi.RoundingMode getRoundingMode() { return mSettingsCache.getRoundingMode() == RoundingMode.Rounding ? MathWidgetApi.RoundingMode.ROUNDING : MathWidgetApi.RoundingMode.TRUNCATION; }

  public void setRoundingMode(MathWidgetApi.RoundingMode roundingMode)
  {
    if (DBG)
    {
      Log.d(TAG, "setRoundingMode");
    }

    // TRUNCATION maps to Truncation and any other value to Rounding.
    final RoundingMode rounding = roundingMode == MathWidgetApi.RoundingMode.TRUNCATION ? RoundingMode.Truncation : RoundingMode.Rounding;
    if (rounding != mSettingsCache.getRoundingMode())
    {
      mSettingsCache.setRoundingMode(rounding);
      solveWithDelay(false);
    }
  }

  public void setAngleUnit(MathWidgetApi.AngleUnit angleUnit)
  {
    if (DBG)
    {
      Log.d(TAG, "setAngleUnit");
    }
    // RADIAN maps to radians and any other value to degrees.
    final AngleUnit unit = angleUnit == MathWidgetApi.AngleUnit.RADIAN ? AngleUnit.AngleRadian : AngleUnit.AngleDegree;
    if (unit != mSettingsCache.getAngleUnit())
    {
      mSettingsCache.setAngleUnit(unit);
      solveWithDelay(false);
    }
  }

  public MathWidgetApi.AngleUnit getAngleUnit()
  {
    return mSettingsCache.getAngleUnit() == AngleUnit.AngleDegree ? MathWidgetApi.AngleUnit.DEGREE : MathWidgetApi.AngleUnit.RADIAN;
  }

  public void setPalmRejectionEnabled(boolean palmRejectionEnabled)
  {
    // Palm rejection is handled entirely by the math view.
    mMathView.setPalmRejectionEnabled(palmRejectionEnabled);
  }

  public void setPalmRejectionLeftHanded(boolean palmRejectionLeftHanded)
  {
    mMathView.setPalmRejectionLeftHanded(palmRejectionLeftHanded);
  }

  //////////////////////////////////////////////////////////////
  // analyze methods
  //////////////////////////////////////////////////////////////

  public boolean isEmpty()
  {
    // Reports empty before configuration; otherwise checks under mReleaseLock so the document
    // cannot be deleted during the check.
    if (DBG)
    {
      Log.d(TAG, "isEmpty");
    }
    synchronized (mReleaseLock)
    {
      if (isState(WidgetState.RELEASED) || isState(WidgetState.REGISTERED) || isState(WidgetState.LOADING_DOCUMENT) || isState(WidgetState.READY_TO_CONFIGURE) || isState(WidgetState.CONFIGURING))
      {
        if (DBG)
          Log.i(TAG, "isEmpty cancelled, unable to proceed inside state: " + state());
        return true;
      }
      return _isEmpty();
    }
  }

  /**
   * Empty only when the ink sampler holds no strokes and selecting all in the layout gives an
   * empty selection, both read under the page lock.
   */
  boolean _isEmpty()
  {
    if (DBG)
    {
      Log.d(TAG,  "_isEmpty");
    }

    // Lock the document
    final ModelLock lock = new ModelLock(mPage);

    boolean inkEmpty = mInkSampler == null || mInkSampler.getStrokeCount() == 0;

    final Selection selection = new Selection(mLayout);
    boolean modelEmpty;
    try
    {
      selection.selectAll();
      modelEmpty = selection.isEmpty();
    }
    finally
    {
      selection.delete();
      lock.delete();
    }

    // The non-short-circuit and still combines the two values already computed.
    return inkEmpty & modelEmpty;
  }

  /**
   * Reports busy before configuration, so solve, clear and saveRestoreContent keep retrying until
   * a document is ready.
   */
  public boolean isBusy()
  {
    if (DBG)
    {
      Log.d(TAG,  "isBusy");
    }
    synchronized (mReleaseLock)
    {
      if (isState(WidgetState.RELEASED) || isState(WidgetState.REGISTERED) || isState(WidgetState.LOADING_DOCUMENT) || isState(WidgetState.READY_TO_CONFIGURE) || isState(WidgetState.CONFIGURING))
      {
        if (DBG)
          Log.i(TAG, "isBusy cancelled, unable to proceed inside state: " + state());
        return true;
      }
      return _isBusy();
    }
  }

  /**
   * Busy while a gesture is pending or the math field has processing pending; an EngineError from
   * that query counts as busy.
   */
  boolean _isBusy() {
    if (DBG)
    {
      Log.d(TAG, "_isBusy");
    }

    // Lock the document
    final ModelLock lock = new ModelLock(mPage);

    boolean isBusy = mGestureProcessor != null && mGestureProcessor.isGesturePending();

    if (mContent.hasContentField("MathArea/MathContentField"))
    {
      try
      {
        isBusy |= mContent.isProcessPending("MathArea/MathContentField");
      }
      catch(EngineError e)
      {
        isBusy = true;
      }
    }

    // Unlock the document
    lock.delete();
    return isBusy;
  }

  /**
   * Replaces any pending message 16, so changes made within SOLVE_DELAY of each other apply once.
   */
  private void _onSettingsChanged()
  {
    if (DBG)
    {
      Log.d(TAG, "_onSettingsChanged");
    }

    // 16: settings changed
    if (mActionsHandler.hasMessages(16))
    {
      mActionsHandler.removeMessages(16);
    }
    mActionsHandler.sendMessageDelayed(mActionsHandler.obtainMessage(16), SOLVE_DELAY);
  }

  /**
   * Reads every style value from the cache, flushes pending engine work, then applies the style
   * sheet under the release lock.
   */
  @Override
  public void onSettingsChanged()
  {
    if (DBG)
    {
      Log.d(TAG,  "onSettingsChanged");
    }

    final int inkThickness = mSettingsCache.getInkThickness();
    final int inkColor = mSettingsCache.getInkColor();
    final int textColor = mSettingsCache.getTextColor();
    final int transientTextColor = mSettingsCache.getTransientTextColor();
    final String typefaceName = mSettingsCache.getTypefaceName();
    final String italicTypefaceName = mSettingsCache.getItalicTypefaceName();

    if (mContent != null)
    {
      mContent.sync();
    }
    synchronized (mReleaseLock)
    {
      _applyStyleSheet(inkThickness, inkColor, textColor, transientTextColor, typefaceName, italicTypefaceName);
    }
  }

  /**
   * Builds a style sheet for ink, strokes, glyphs and the regular, italic, transient and invisible
   * classes from the cached settings and sets it on the document.
   */
  private void _applyStyleSheet(
          final float inkThickness,
          final int inkColor,
          final int textColor,
          final int transientTextColor,
          final String typefaceName,
          final String italicTypefaceName)
  {
    if (DBG)
      Log.d(TAG, "_applyStyleSheet");

    // Before READY_TO_CONFIGURE there is no document to style.
    if (isState(WidgetState.RELEASED) || isState(WidgetState.REGISTERED) || isState(WidgetState.LOADING_DOCUMENT) )
    {
      if (DBG)
        Log.i(TAG, "_applyStyleSheet cancelled, unable to proceed into state: " + state());
      return;
    }
    // Keeps the low 24 bits as six hex digits followed by FF; example: 0xFF336699 becomes
    // "#336699FF".
    final String inkColorString = String.format("#%06XFF", inkColor & 0xffffff);
    final String textColorString = String.format("#%06XFF", textColor & 0xffffff);
    final String transientTextColorString = String.format("#%06XFF", transientTextColor & 0xffffff);
    final StringBuilder css = new StringBuilder();
    css.append("ink { ");
    css.append("-myscript-pen-width: ");
    // The thickness arrives as a float, so an int setting of 3 is written as "3.0".
    css.append(inkThickness);
    css.append("; ");
    css.append("-myscript-pen-fill-color: ");
    css.append(inkColorString);
    css.append("; ");
    css.append("} stroke { ");
    css.append("-myscript-pen-brush: FeltPen; ");
    css.append("-myscript-pen-fill-color: ");
    css.append(inkColorString);
    css.append("; ");
    css.append("color: ");
    css.append(inkColorString);
    css.append("; } glyph { ");
    css.append("color: ");
    css.append(textColorString);
    css.append(";} ");
    css.append(".regularstyle");
    css.append(" { ");
    css.append("font-style: normal; font-family: ");
    css.append(typefaceName);
    css.append("; } ");
    css.append(".italicstyle");
    css.append(" { ");
    css.append("font-style: italic; font-family: ");
    css.append(italicTypefaceName);
    css.append("; } ");
    css.append(".transientstyle");
    css.append(" { ");
    css.append("color: ");
    css.append(transientTextColorString);
    css.append("; font-style: regular; font-family: ");
    css.append(typefaceName);
    css.append("; } ");
    // The invisible class is fully transparent.
    css.append(".invisiblestyle");
    css.append(" { ");
    css.append("color: #00000000; } ");

    // set document style sheet with created css
    // Lock the document
    final ModelLock lock = new ModelLock(mDocument);
    mDocument.setStyleSheetFromString(css.toString());
    if (mMathPen != null)
    {
      // Force refresh in order to update the selected style.
      mMathPen.setStyleSelector(mMathPen.getStyleSelector());
    }
    lock.delete();
  }

  /**
   * Returns page 0, or null when there is no document or it has no pages.
   */
  private Page _getPage()
  {
    Page pageZero = null;
    if (mDocument != null && mDocument.hasPages())
    {
      pageZero = mDocument.getPage(0);
    }

    return pageZero;
  }

  /**
   * Shared by _endDocumentLoading, isEmpty, isBusy, onSettingsChanged and unserialize so document
   * deletion cannot overlap their use of it.
   */
  private final Object mReleaseLock = new Object();

  private void _setBaselinePosition(ReferenceLineInfos referenceLineInfo)
  {
    // 7: update baseline
    mActionsHandler.sendMessage(mActionsHandler.obtainMessage(7, referenceLineInfo));
  }

  /**
   * Reads the root node's baseline and midline shift, maps them through the transform, and posts
   * them as the new reference line; a null tree or root changes nothing.
   */
  private void _updateBaselinePosition(MathTree mathTree)
  {
    if (DBG)
    {
      Log.d(TAG, "_updateBaselinePosition");
    }
    if (mathTree == null)
      return;

    Node rootNode = mathTree.getRootNode();

    if (rootNode == null)
      return;

    // Baseline and midline shift travel as the x and y of one point, so each is converted along
    // its own axis.
    final Point p = mTransform.map(rootNode.getBaseline(), rootNode.getMidlineShift());

    final float baseline = p.getX();
    final float midlineShift = p.getY();

    p.delete();
    rootNode.delete();

    _setBaselinePosition(new ReferenceLineInfos(baseline, midlineShift));
  }

  private void _resetBaselinePosition()
  {
    // Null makes updateReferenceLine fall back to mDefaultReferenceLine.
    _setBaselinePosition(null);
  }

  //////////////////////////////////////////////////////////////
  // implemented interface method
  //////////////////////////////////////////////////////////////
  public void setDevOption(boolean isDevOptionEnabled)
  {
    // 8: developer option
    mActionsHandler.sendMessage(mActionsHandler.obtainMessage(8, isDevOptionEnabled));
  }

  @Override
  public GridParam buildGrid(int width, int height)
  {
    if (DBG)
    {
      Log.d(TAG, "buildGrid");
    }

    // When the grid is rebuilt, both reference lines reset to the default; example: height 500
    // puts the baseline at 300 with midline shift 0.
    if (mGridParam.buildGrid(width, height))
    {
      this.mDefaultReferenceLine.setBaseLine(3 * height / 5);
      this.mDefaultReferenceLine.setMidlineshift(0);
      this.mReferenceLineInfos.setBaseLine(this.mDefaultReferenceLine.getBaseLine());
      this.mReferenceLineInfos.setMidlineshift(this.mDefaultReferenceLine.getMidlineshift());
      mGridView.updateBaseline(mReferenceLineInfos.getBaseLine(), mReferenceLineInfos.getMidlineshift());
    }
    return mGridParam;
  }

  @Override
  public void configurationStart(Content content, String field)
  {
    if (DBG)
    {
      Log.d(TAG, "configurationStart: " + field);
    }
    // Every engine callback here deletes the wrappers it receives, so none of them is kept.
    if (content != null)
    {
      content.delete();
    }
    // 1: configuration started
    mActionsHandler.sendMessage(mActionsHandler.obtainMessage(1));
  }

  @Override
  public void configurationEnd(Content content, String field)
  {
    if (DBG)
    {
      Log.d(TAG, "configurationEnd: " + field);
    }
    if (content != null)
    {
      content.delete();
    }

    // Leaving CONFIGURING for IDLE lets the widget accept input.
    if (isState(WidgetState.CONFIGURING))
    {
      setState(WidgetState.IDLE);
    }

    // Exports are recomputed so content loaded before configuration shows up in the results.
    updateExportResultsFromBeautificationState();

    // 2: configuration ended
    mActionsHandler.sendMessage(mActionsHandler.obtainMessage(2));
  }

  /**
   * Exports the current tree, solved first when the option is FontifyAndSolve; a failed solve
   * falls back to the unsolved tree, and no tree resets the cache.
   */
  private void updateExportResultsFromBeautificationState() {
    MathTree mathTree = _getCurrentMathTree();

    if (mathTree != null) {
      if (mSettingsCache.getBeautificationOption() == MathWidgetApi.RecognitionBeautification.BeautifyFontifyAndSolve) {
        MathTree solvedTree = _solve(mathTree);
        if (solvedTree == null) {
          if (DBG) {
            Log.e(TAG, "solve tree is null");
          }
        } else {
          mathTree.delete();
          mathTree = solvedTree;
        }
      }
      _updateExportResults(mathTree);
      mathTree.delete();
    } else {
      _initializeExportResult();
    }
  }

  @Override
  public void recognitionStart(Content content, String field)
  {
    if (DBG)
    {
      Log.d(TAG, "recognitionStart: fieldName = " + field);
    }
    if (content != null)
    {
      content.delete();
    }

    // Callbacks before configuration are ignored.
    if (!isState(WidgetState.RECOGNIZING) && !isState(WidgetState.IDLE) && !isState(WidgetState.CLEARED) && !isState(WidgetState.SOLVING) && !isState(WidgetState.ANIMATING))
    {
      if (DBG)
        Log.i(TAG, "recognitionStart cancelled, unable to proceed inside state: " + state());
      return;
    }

    if (mOnRecognizerUpdateListener != null)
      mOnRecognizerUpdateListener.onRecognitionBegin();

    // A skipped pass does not start a new writing session.
    if (mSkipRecognitionUpdate)
    {
      return;
    }

    // After undo or redo, mIsWriting becomes true; for new ink it becomes false.
    mIsWriting = mUseUndoRedo;
  }

  /**
   * Intermediate recognition results are not used; only the wrapper is freed.
   */
  @Override
  public void recognitionUpdate(Content content, String field, ContentFieldType contentFieldType)
  {
    if (DBG)
    {
      Log.d(TAG, "recognitionUpdate: fieldName = " + field);
    }
    if (content != null)
    {
      content.delete();
    }
  }

  @Override
  public void recognitionEnd(Content content, String field)
  {
    if (DBG)
    {
      Log.d(TAG, "recognitionEnd: fieldName = " + field);
    }

    if (content != null)
    {
      content.delete();
    }

    if (!isState(WidgetState.RECOGNIZING) && !isState(WidgetState.IDLE) && !isState(WidgetState.CLEARED) && !isState(WidgetState.SOLVING) && !isState(WidgetState.ANIMATING))
    {
      if (DBG)
        Log.i(TAG, "recognitionEnd cancelled, unable to proceed inside state: " + state());
      return;
    }
    // A solved result and a skipped pass both keep the current exports.
    if (!mIsSolvedAndBeautified)
    {
      if (!mSkipRecognitionUpdate)
      {
        MathTree mathTree = _getCurrentMathTree();
        _updateExportResults(mathTree);
        if (mathTree != null)
        {
          mathTree.delete();
        }
      }
    }
    if (mOnRecognizerUpdateListener != null)
    {
      mOnRecognizerUpdateListener.onRecognitionEnd();
    }
    // Still busy means more recognition will follow, so the state drops to IDLE and a later
    // recognitionEnd continues.
    if (_isBusy())
    {
      if (DBG)
        Log.d(TAG, "recognitionEnd cancelled, is busy");

      setState(WidgetState.IDLE);
      return;
    }

    if (!isState(WidgetState.RECOGNIZING))
    {
      setState(WidgetState.RECOGNIZING);
    }
    // The baseline follows the recognized expression, or returns to default when nothing is left.
    if (_isEmpty())
    {
      _resetBaselinePosition();
    }
    else
    {
      MathTree mathTree = _getCurrentMathTree();
      _updateBaselinePosition(mathTree);
      if (mathTree != null)
      {
        mathTree.delete();
      }
    }

    mActionsHandler.sendMessage(mActionsHandler.obtainMessage(10));

    // A skipped pass consumes the flag and ends in IDLE without posting message 4.
    if (mSkipRecognitionUpdate)
    {
      mSkipRecognitionUpdate = false;
      setState(WidgetState.IDLE);
      return;
    }
    // 4: recognition ended
    mActionsHandler.sendMessage(mActionsHandler.obtainMessage(4));
  }

  /**
   * Area-level recognition is not used; the wrappers are only freed.
   */
  @Override
  public void recognitionStart(Content content, ActiveArea activeArea) {
    if (DBG)
    {
      Log.d(TAG, "recognitionStart: activeArea");
    }

    if (content != null)
      content.delete();
    if (activeArea != null)
      activeArea.delete();
  }

  @Override
  public void recognitionEnd(Content content, ActiveArea activeArea) {
    if (DBG)
    {
      Log.d(TAG, "recognitionEnd: activeArea");
    }

    if (content != null)
      content.delete();
    if (activeArea != null)
      activeArea.delete();
  }

  /**
   * Page-level recognition is not used; the wrappers are only freed.
   */
  @Override
  public void recognitionStart(Content content, Page page) {
    if (DBG)
    {
      Log.d(TAG, "recognitionStart: page");
    }

    if (content != null)
      content.delete();
    if (page != null)
      page.delete();
  }

  @Override
  public void recognitionEnd(Content content, Page page) {
    if (DBG)
    {
      Log.d(TAG, "recognitionEnd: page");
    }

    if (content != null)
      content.delete();
    if (page != null)
      page.delete();
  }

  @Override
  public void onError(Content content, String field, int engineErrorCode)
  {
    if (DBG)
    {
      Log.e(TAG, "onError: " + field + " " + new EngineError(engineErrorCode).getMessage());
    }
    if (content != null)
    {
      content.delete();
    }
    // The engine error code is turned into its message text and posted as message 3.
    String message = new EngineError(engineErrorCode).getMessage();
    // 3: error
    mActionsHandler.sendMessage(mActionsHandler.obtainMessage(3, message));
  }

  @Override
  public void documentSavedToTemp(Document document, boolean success)
  {
    if (DBG)
    {
      Log.d(TAG, "documentSavedToTemp : success = " + success);
    }

    if (document != null)
    {
      document.delete();
    }

    // Wakes any thread waiting for a temporary save.
    synchronized (mSynchronizationSaveToTemp)
    {
      mSynchronizationSaveToTemp.notifyAll();
    }
  }

  /**
   * Signals the save that _saveAsFile is waiting for, whatever its success.
   */
  @Override
  public void documentSaved(Document document, boolean success)
  {
    if (DBG)
    {
      Log.d(TAG, "documentSaved : success = " + success);
    }

    if (document != null)
    {
      document.delete();
    }

    // Wake up _saveAsFile
    synchronized (mSynchronizationSave)
    {
      mSynchronizationSave.notifyAll();
    }
  }

  @Override
  public void documentSavedAs(Document document, String path, boolean success)
  {
    if (DBG)
    {
      Log.d(TAG, "documentSavedAs : filename = " + path + " success = " + success);
    }

    if (document != null)
    {
      document.delete();
    }
  }

  @Override
  public void documentPageNumberChanged(Document document, int pageNumber, boolean success)
  {
    if (DBG)
    {
      Log.d(TAG, "documentPageNumberChanged : number = " + pageNumber + " success = " + success);
    }

    if (document != null)
    {
      document.delete();
    }
  }

  @Override
  public void documentPageImported(Document document, Page page, boolean success)
  {
    if (DBG)
    {
      Log.d(TAG, "documentPageImported : success = " + success);
    }

    if (page != null)
    {
      page.delete();
    }

    if (document != null)
    {
      document.delete();
    }
  }

  @Override
  public void documentPathChanged(Document document, String path, boolean success)
  {
    if (DBG)
    {
      Log.d(TAG, "documentPathChanged : path = " + path + " success = " + success);
    }

    if (document != null)
    {
      document.delete();
    }
  }

  @Override
  public void documentError(Document document, String field, int engineErrorCode)
  {
    if (DBG)
    {
      Log.e(TAG, "documentError : path = " + field + " " + new EngineError(engineErrorCode));
    }

    if (document != null)
    {
      document.delete();
    }
  }

  /**
   * Gesture callbacks free the strokes and selections they get and return false.
   */
  @Override
  public boolean addStrokesGesture(GestureType type, GestureGeometry geometry, List<PendingStroke> hit, Selection selection, String field)
  {
    if (DBG)
    {
      Log.d(TAG, "addStrokesGesture");
    }

    if (hit != null)
    {
      for (PendingStroke stroke : hit)
      {
        stroke.delete();
      }
      hit.clear();
    }
    if (selection != null)
    {
      selection.delete();
    }

    return false;
  }

  @Override
  public boolean eraseGesture(GestureType type, GestureGeometry geometry, List<PendingStroke> hit, Selection selection, String field)
  {
    if (DBG)
    {
      Log.d(TAG, "eraseGesture");
    }

    if (hit != null)
    {
      for (PendingStroke stroke : hit)
      {
        stroke.delete();
      }
    }
    if (selection != null)
    {
      selection.delete();
    }

    // An erase gesture is posted as message 5, the same code the pen listener uses.
    mActionsHandler.sendMessage(mActionsHandler.obtainMessage(5));
    return false;
  }

  @Override
  public boolean selectGesture(GestureType type, GestureGeometry geometry, List<PendingStroke> hit, Selection selection, String field)
  {
    if (DBG)
    {
      Log.d(TAG, "selectGesture");
    }

    if (hit != null)
    {
      for (PendingStroke stroke : hit)
      {
        stroke.delete();
      }
    }
    if (selection != null)
    {
      selection.delete();
    }

    return false;
  }

  @Override
  public boolean decorateGesture(GestureType type, GestureGeometry geometry, List<PendingStroke> hit, Selection selection, String field)
  {
    if (DBG)
    {
      Log.d(TAG, "decorateGesture");
    }

    if (hit != null)
    {
      for (PendingStroke stroke : hit)
      {
        stroke.delete();
      }
    }
    if (selection != null)
    {
      selection.delete();
    }

    return false;
  }

  @Override
  public boolean joinGesture(GestureType type, GestureGeometry geometry, List<PendingStroke> hit, Selection selection1, Selection selection2, String field)
  {
    if (DBG)
    {
      Log.d(TAG, "joinGesture");
    }

    if (hit != null)
    {
      for (PendingStroke stroke : hit)
      {
        stroke.delete();
      }
    }
    if (selection1 != null)
    {
      selection1.delete();
    }
    if (selection2 != null)
    {
      selection2.delete();
    }

    return false;
  }

  @Override
  public boolean insertGesture(GestureType type, GestureGeometry geometry, List<PendingStroke> hit, Selection context, Selection selection, String field)
  {
    if (DBG)
    {
      Log.d(TAG, "insertGesture");
    }

    if (hit != null)
    {
      for (PendingStroke stroke : hit)
      {
        stroke.delete();
      }
    }
    if (context != null)
    {
      context.delete();
    }
    if (selection != null)
    {
      selection.delete();
    }

    return false;
  }

  @Override
  public boolean tapGesture(GestureType type, GestureGeometry geometry, List<PendingStroke> hit, float click_x, float click_y, String field)
  {
    if (DBG)
    {
      Log.d(TAG, "tapGesture");
    }

    if (hit != null)
    {
      for (PendingStroke stroke : hit)
      {
        stroke.delete();
      }
    }

    return false;
  }

  /**
   * Layout changes need no action here.
   */
  @Override
  public void layoutModified()
  {

  }

  /**
   * Only the wrappers are freed; layout changes are tracked through the content callbacks.
   */
  @Override
  public void modified(Layout layout, Extent extent, int contentModificationCause)
  {
    if (DBG)
    {
      Log.d(TAG, "modified(Layout layout, Extent extent, int contentModificationCause)");
    }

    if (layout != null)
    {
      layout.delete();
    }
    if (extent != null)
    {
      extent.delete();
    }
  }

  @Override
  public void modified(Layout layout, Extent extent)
  {
    if (DBG)
    {
      Log.d(TAG, "modified(Layout layout, Extent extent)");
    }

    if (layout != null)
    {
      layout.delete();
    }
    if (extent != null)
    {
      extent.delete();
    }
  }


  /**
   * New ink stops any animation, cancels a pending delayed solve so it cannot run during writing,
   * and moves to RECOGNIZING before the pen listener hears of it.
   */
  @Override
  public void penDownPerformed(CaptureInfo captureInfo, boolean isBase)
  {
    if (DBG)
      Log.d(TAG, "penDownPerformed");
    mMathView.stopAnimation();
    mUseUndoRedo = false;
    setState(WidgetState.RECOGNIZING);

    cancelDelayedSolve();
    if (mOnPenListener != null)
    {
      mOnPenListener.onPenDown(captureInfo, isBase);
    }
  }

  @Override
  public void penMovePerformed(CaptureInfo captureInfo, boolean isBase)
  {
    if (DBG)
      Log.d(TAG, "penMovePerformed");
    if (mOnPenListener != null)
    {
      mOnPenListener.onPenMove(captureInfo, isBase);
    }
  }

  @Override
  public void penUpPerformed(CaptureInfo captureInfo, boolean isBase)
  {
    if (DBG)
      Log.d(TAG, "penUpPerformed");
    // Recognition of the new stroke must refresh the exports.
    mSkipRecognitionUpdate = false;
    if (mOnPenListener != null)
    {
      mOnPenListener.onPenUp(captureInfo, isBase);
    }
  }

  @Override
  public void penAbortPerformed(boolean isBase)
  {
    if (DBG)
      Log.d(TAG, "penAbortPerformed");
    if (mOnPenListener != null)
    {
      mOnPenListener.onPenAbort(isBase);
    }
  }

  //////////////////////////////////////////////////////////////
  // simulation
  //////////////////////////////////////////////////////////////

  public void penDown(CaptureInfo captureInfo)
  {
    // Injects a synthetic touch event into the ink capture view, so simulated input follows the
    // same path as a finger.
    if (DBG)
      Log.d(TAG, "penDown");
    mMathView.getInkCaptureView().simulateTouchEvent(MotionEvent.ACTION_DOWN, captureInfo);
  }

  public void penMove(CaptureInfo captureInfo)
  {
    if (DBG)
      Log.d(TAG, "penMove");
    mMathView.getInkCaptureView().simulateTouchEvent(MotionEvent.ACTION_MOVE, captureInfo);
  }

  public void penUp(CaptureInfo captureInfo)
  {
    if (DBG)
      Log.d(TAG, "penUp");
    mMathView.getInkCaptureView().simulateTouchEvent(MotionEvent.ACTION_UP, captureInfo);
  }

  public void penAbort()
  {
    if (DBG)
      Log.d(TAG, "penAbort");
    mMathView.getInkCaptureView().simulateTouchEvent(MotionEvent.ACTION_CANCEL, new CaptureInfo());
  }

  /**
   * Replays a stroke from captured points: the first as down, the middle ones as moves and the
   * last as up; example: five points give one down, three moves and one up; fewer than three
   * points are ignored.
   */
  public void addStroke(List<CaptureInfo> captureInfoList)
  {
    if (DBG)
      Log.d(TAG, "addStroke");
    if (captureInfoList.size() >= 3)
    {
      penDown(captureInfoList.get(0));
      for (int index = 1; index < captureInfoList.size() - 1; ++index)
        penMove(captureInfoList.get(index));
      penUp(captureInfoList.get(captureInfoList.size() - 1));
    }
  }

  //////////////////////////////////////////////////////////////
  // Widget callbacks
  //////////////////////////////////////////////////////////////
  @Override
  public void erasedGestureDone()
  {
    if (DBG)
    {
      Log.d(TAG, "erasedGestureDone");
    }
    // The recognition caused by erasing must refresh the exports.
    mSkipRecognitionUpdate = false;
    if (isEmpty())
    {
      _resetBaselinePosition();
    }
    if (mOnRecognizerGestureListener != null)
    {
      mOnRecognizerGestureListener.onRecognizerGestureErase();
    }
  }

  @Override
  public void onTrigonometricFunctionUsed(boolean isUsed)
  {
    if (mOnTrigonometricFunctionUsed != null)
    {
      mOnTrigonometricFunctionUsed.onTrigonometricFunctionUsed(isUsed);
    }
  }

  @Override
  public void recoConfigurationBegin()
  {
    if (DBG)
    {
      Log.d(TAG, "recoConfigurationBegin");
    }
    // Configuration events before a document exists are not reported.
    if (isState(WidgetState.RELEASED) || isState(WidgetState.REGISTERED))
    {
      if (DBG)
        Log.i(TAG, "recoConfigurationBegin cancelled, unable to proceed inside state: " + state());
      return;
    }
    if (mOnRecognizerConfigureListener != null)
    {
      mOnRecognizerConfigureListener.onRecognizerConfigureBegin();
    }
  }

  @Override
  public void recoConfigurationEnd()
  {
    if (DBG)
    {
      Log.d(TAG, "recoConfigurationEnd");
    }
    if (isState(WidgetState.RELEASED) || isState(WidgetState.REGISTERED))
    {
      if (DBG)
        Log.i(TAG, "recoConfigurationEnd cancelled, unable to proceed inside state: " + state());
      return;
    }
    if (mOnRecognizerConfigureListener != null)
    {
      mOnRecognizerConfigureListener.onRecognizerConfigureEnd();
    }
  }

  @Override
  public void recoConfigurationError(String message)
  {
    if (DBG)
    {
      Log.d(TAG, "recoConfigurationError : " + message);
    }
    if (isState(WidgetState.RELEASED) || isState(WidgetState.REGISTERED))
    {
      if (DBG)
        Log.d(TAG, "recoConfigurationError cancelled, unable to proceed inside state: " + state());
      return;
    }
    if (mOnRecognizerConfigureListener != null)
    {
      mOnRecognizerConfigureListener.onRecognizerConfigureError(message);
    }
  }

  /**
   * Called from the handler after recognition; while busy it waits for a later call, and only a
   * RECOGNIZING widget goes on to solve.
   */
  @Override
  public void recoEnd()
  {
    if (DBG)
    {
      Log.d(TAG, "recoEnd: mSkipRecognitionUpdate = " + mSkipRecognitionUpdate);
    }

    if (isBusy())
    {
      if (DBG)
      {
        Log.d(TAG, "recognitionEnd cancelled, isBusy");
      }
      return;
    }

    if (!isState(WidgetState.RECOGNIZING))
    {
      if (DBG)
        Log.d(TAG, "recognitionEnd cancelled, unable to proceed inside state: " + state());
      return;
    }

    final MathWidgetApi.RecognitionBeautification beautification = mSettingsCache.getBeautificationOption();

    // New recognition invalidates earlier solves and explicit solve requests.
    mIsSolvedAndBeautified = false;
    mIsSolveRequested = false;

    if ((beautification == MathWidgetApi.RecognitionBeautification.BeautifyFontifyAndSolve)
        || (beautification == MathWidgetApi.RecognitionBeautification.BeautifyFontify))
    {
      // The Fontify options beautify after SOLVE_DELAY with direct-solve set; other options just
      // return to IDLE.
      solveWithDelay(true);
    }
    else
    {
      setState(WidgetState.IDLE);
    }
  }

  /**
   * Removes a pending message 15 so a scheduled solve does not run.
   */
  private void cancelDelayedSolve()
  {
    // 15: delayed solve
    if (mActionsHandler.hasMessages(15))
    {
      mActionsHandler.removeMessages(15);
    }
  }

  /**
   * Refused before configuration; otherwise replaces any pending message 15 and posts it after
   * SOLVE_DELAY carrying directSolve.
   */
  private void solveWithDelay(boolean directSolve)
  {
    if (isState(WidgetState.RELEASED) || isState(WidgetState.REGISTERED) || isState(WidgetState.LOADING_DOCUMENT) || isState(WidgetState.READY_TO_CONFIGURE) || isState(WidgetState.CONFIGURING))
    {
      if (DBG)
        Log.d(TAG, "solveWithDelay cancelled, unable to proceed inside state: " + state());
      return;
    }

    cancelDelayedSolve();

    mActionsHandler.sendMessageDelayed(mActionsHandler.obtainMessage(15, directSolve), SOLVE_DELAY);
  }

  //////////////////////////////////////////////////////////////
  // Actions handler callbacks
  //////////////////////////////////////////////////////////////

  @Override
  public void updateReferenceLine(ReferenceLineInfos referenceLineInfos)
  {
    if (DBG)
    {
      Log.d(TAG, "updateReferenceLine");
    }

    // Null restores the default reference line.
    if (referenceLineInfos == null)
    {
      referenceLineInfos = mDefaultReferenceLine;
    }
    this.mReferenceLineInfos.setBaseLine(referenceLineInfos.getBaseLine());
    this.mReferenceLineInfos.setMidlineshift(referenceLineInfos.getMidlineshift());

    if (mGridView != null)
    {
      mGridView.updateBaseline(mReferenceLineInfos.getBaseLine(), mReferenceLineInfos.getMidlineshift());
    }
  }

  @Override
  public void updateDevOption(boolean isDevOptionEnabled)
  {
    if (DBG)
    {
      Log.d(TAG, "updateDevOption: enabled = " + isDevOptionEnabled);
    }

    mGridView.setDevOption(isDevOptionEnabled);
    // The math view is redrawn to show the grid's developer overlay.
    mMathView.invalidate();
  }

  @Override
  public void undoRedoStateChanged()
  {
    UndoRedoState currentState;
    // The four combinations of canUndo and canRedo map to one UndoRedoState each.
    if (canUndo() && !canRedo()) {
      currentState = UndoRedoState.CanUndo;
    } else if (!canUndo() && canRedo()) {
      currentState = UndoRedoState.CanRedo;
    } else if (canUndo() && canRedo()) {
      currentState = UndoRedoState.CanUndoRedo;
    } else {
      currentState = UndoRedoState.CannotUndoRedo;
    }
    // The listener is only told about real changes.
    if (currentState != mUndoRedoState) {
      mUndoRedoState = currentState;
      if(mOnUndoRedoActionListener != null) {
        mOnUndoRedoActionListener.onUndoRedoStateChanged();
      }
    }
  }

  public void sendSaveRestoreMessage()
  {
    // 11: save and restore content
    if (mActionsHandler.hasMessages(11))
    {
      mActionsHandler.removeMessages(11);
    }
    // Replaces any pending message 11 and posts it after 500 milliseconds.
    mActionsHandler.sendMessageDelayed(mActionsHandler.obtainMessage(11), 500);
  }

  @Override
  public void stackSaveRestoreContent() {
    saveRestoreContent();
  }

  /**
   * Rebuilds the document by serializing it, clearing the page, and restoring the saved bytes;
   * until the widget is idle and not busy it reschedules itself.
   */
  @Override
  public void saveRestoreContent()
  {
    if (!isState(WidgetState.IDLE) || isBusy())
    {
      sendSaveRestoreMessage();
      return;
    }
    byte[] bufferedData = serialize(mAndroidContext);
    if (!isEmpty()) {
      // clear(true) keeps the undo history instead of resetting it.
      clear(true);
    }
    if (bufferedData != null) {
      // The restored document is read back from bytes saved before the clear.
      unserialize(mAndroidContext, bufferedData);
    }
  }

  public void setOnPrivatePenListener(OnPrivatePenListener onPenListener)
  {
    // Receives pen events the view forwards.
    mOnPenListener = onPenListener;
  }

  public void setOnRecognizerConfigureListener(RecoListener.OnRecognizerConfigureListener onRecognizerConfigureListener)
  {
    mOnRecognizerConfigureListener = onRecognizerConfigureListener;
  }

  public void setOnRecognizerUpdateListener(RecoListener.OnRecognizerUpdateListener onRecognizerUpdateListener)
  {
    mOnRecognizerUpdateListener = onRecognizerUpdateListener;
  }

  public void setOnRecognizerGestureListener(RecoListener.OnRecognizerGestureListener onRecognizerGestureListener)
  {
    mOnRecognizerGestureListener = onRecognizerGestureListener;
  }

  public void setOnTrigonometricFunctionUsed(OnTrigonometricFunctionUsed onTrigonometricFunctionUsed)
  {
    mOnTrigonometricFunctionUsed = onTrigonometricFunctionUsed;
  }

  public void setSimpleRecoListener(SimpleRecoListener simpleRecoListener)
  {
    mSimpleRecoListener = simpleRecoListener;
  }

  public void setUndoRedoActionListener(OnUndoRedoActionListener undoRedoActionListener)
  {
    mOnUndoRedoActionListener = undoRedoActionListener;
  }

  /**
   * Listener fields are set through the setters above; null means no notification.
   */
  private RecoListener.OnRecognizerUpdateListener mOnRecognizerUpdateListener;

  private RecoListener.OnRecognizerGestureListener mOnRecognizerGestureListener;

  private RecoListener.OnRecognizerConfigureListener mOnRecognizerConfigureListener;

  private OnTrigonometricFunctionUsed mOnTrigonometricFunctionUsed;

  private SimpleRecoListener mSimpleRecoListener;
}
