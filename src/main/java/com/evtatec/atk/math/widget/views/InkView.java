/*
 * Ties the rendering runnable to the view's life: each nonzero size hands it a new bitmap and
 * canvas, a created surface starts its thread in DRAWING, and a destroyed one stops it and waits
 * for it. configure swaps the layout and resumes drawing only while a thread runs, and each change
 * ends with redraw.
 */
package com.evtatec.atk.math.widget.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evtatec.atk.core.Layout;
import com.evtatec.atk.core.ViewTransform;
import com.evtatec.atk.math.widget.debug.Debug;
import com.evtatec.atk.math.widget.listener.IMathAnimationListener;
import com.evtatec.atk.math.widget.utils.RenderingRunnable;

/**
 * The surface the layout is drawn on. A RenderingRunnable draws it into a bitmap of the view's size
 * and shows that bitmap, on a thread of its own that runs while the surface exists.
 */
public class InkView extends SurfaceView implements SurfaceHolder.Callback
{
  private static final String TAG = "InkView";
  private static final boolean DBG = Debug.DBG_ENABLED;

  /** What the rendering runnable does. */
  public enum State
  {
    /**
     * Set when the surface goes away; join returns only once the runnable's run ends, so this
     * state has to end it.
     */
    STOPPED,
    DRAWING,
    DRAWING_NOTIFY,
    CLEARED,
    FROZEN
  }

  private final RenderingRunnable mRenderingRunnable;
  /**
   * Null while no surface exists; configure uses it to tell whether a thread is running.
   */
  private Thread mRenderingThread;

  public InkView(Context context, IMathAnimationListener listener)
  {
    super(context);
    // Places the surface above the window, and the transparent format lets what lies below show
    // where no ink is drawn.
    setZOrderOnTop(true);
    getHolder().setFormat(PixelFormat.TRANSPARENT);
    getHolder().addCallback(this);
    mRenderingRunnable = new RenderingRunnable(getHolder(), listener);
  }

  /** Draws the layout from now on. */
  public void configure(Layout layout, ViewTransform transform)
  {
    mRenderingRunnable.configure(layout, transform);
    // configure freezes the runnable while it swaps renderers
    if (mRenderingThread != null)
    {
      // Only while a thread runs; with no surface, surfaceCreated sets this state itself before it
      // starts one.
      mRenderingRunnable.setState(State.DRAWING);
    }
    redraw();
  }

  public void releaseRenderer()
  {
    mRenderingRunnable.releaseRenderer();
  }

  /** Marks the whole view to be drawn again. */
  public void redraw()
  {
    mRenderingRunnable.invalidate(0);
  }

  public Bitmap getBitmap()
  {
    return mRenderingRunnable.getBitmap();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    // createBitmap throws on a zero width or height, so such a size is skipped and the old bitmap
    // stays.
    if (w <= 0 || h <= 0)
    {
      return;
    }
    final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    // The first size initializes the runnable; later ones swap in the new bitmap and canvas.
    if (mRenderingRunnable.isBitmapCanvasInitialized())
    {
      mRenderingRunnable.updateDrawingObjects(bitmap, new Canvas(bitmap));
    }
    else
    {
      mRenderingRunnable.initializeWithDrawingObjects(bitmap, new Canvas(bitmap));
    }
    redraw();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder)
  {
    if (DBG)
    {
      Log.d(TAG, "surfaceCreated");
    }
    // Set before start, so the new thread sees DRAWING from its first step.
    mRenderingRunnable.setState(State.DRAWING);
    mRenderingThread = new Thread(mRenderingRunnable, TAG);
    mRenderingThread.start();
    redraw();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
    redraw();
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder)
  {
    if (DBG)
    {
      Log.d(TAG, "surfaceDestroyed");
    }
    stopRendering();
  }

  private void stopRendering()
  {
    // STOPPED comes before join; the join then blocks the calling thread until the rendering
    // thread's run returns.
    mRenderingRunnable.setState(State.STOPPED);
    if (mRenderingThread != null)
    {
      try
      {
        mRenderingThread.join();
      }
      catch (InterruptedException e)
      {
        // Restores the interrupt flag; the reference is still dropped below without having waited.
        Thread.currentThread().interrupt();
      }
      // Cleared so a second stop, such as release after surfaceDestroyed, joins nothing.
      mRenderingThread = null;
    }
  }

  public void release()
  {
    // Removed first, so no later surfaceCreated starts a thread for a released view.
    getHolder().removeCallback(this);
    stopRendering();
    // The runnable's own resources go last, once its thread has ended.
    mRenderingRunnable.release();
  }
}
