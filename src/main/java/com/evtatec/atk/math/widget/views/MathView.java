package com.evtatec.atk.math.widget.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.evtatec.atk.core.Layout;
import com.evtatec.atk.core.Point;
import com.evtatec.atk.core.ViewTransform;
import com.evtatec.atk.math.MathPen;
import com.evtatec.atk.math.Node;
import com.evtatec.atk.math.widget.controller.MathWidgetController;
import com.evtatec.atk.math.widget.debug.Debug;
import com.evtatec.atk.math.widget.listener.IMathAnimationListener;
import com.evtatec.atk.math.widget.listener.OnConfigurationChangedListener;

import java.util.List;

/**
 * The ink view, which draws the layout, under the capture view, which takes the pen. The result
 * of a solve is shown as an animation: the layout is rewritten when it starts, and it ends
 * ANIMATION_DURATION later, or at once when stopped.
 */
public class MathView extends FrameLayout
{
  private static final String TAG = "MathView";
  private static final boolean DBG = Debug.DBG_ENABLED;

  private static final long ANIMATION_DURATION = 300;

  private final Handler mHandler = new Handler(Looper.getMainLooper());
  private final InkView mInkView;
  private final InkCaptureView mInkCaptureView;
  private ViewTransform mTransform;
  private IMathAnimationListener mAnimationListener;
  private OnConfigurationChangedListener mOnConfigurationChangedListener;
  private boolean mAnimating;

  private final Runnable mEndAnimation = new Runnable()
  {
    @Override
    public void run()
    {
      mAnimating = false;
      final IMathAnimationListener listener = mAnimationListener;
      if (listener != null)
      {
        listener.onMathAnimationEnd();
      }
    }
  };

  public MathView(Context context)
  {
    super(context);
    mInkView = new InkView(context, new IMathAnimationListener()
    {
      // Only the runnable's "drawn" notice comes this way; it goes on to the current listener.
      @Override
      public void onMathAnimationStart()
      {
      }

      @Override
      public void onMathAnimationEnd()
      {
      }

      @Override
      public void onMathAnimationCanHide()
      {
        final IMathAnimationListener listener = mAnimationListener;
        if (listener != null)
        {
          listener.onMathAnimationCanHide();
        }
      }

      @Override
      public void reset()
      {
      }
    });
    mInkCaptureView = new InkCaptureView(context);
    addView(mInkView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    addView(mInkCaptureView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  }

  public void setViewTransform(ViewTransform transform)
  {
    mTransform = transform;
  }

  public void setOnPrivatePenListener(MathWidgetController.OnPrivatePenListener listener)
  {
    mInkCaptureView.setOnPrivatePenListener(listener);
  }

  public void setOnConfigurationChangedListener(OnConfigurationChangedListener listener)
  {
    mOnConfigurationChangedListener = listener;
  }

  public void setAnimationListener(IMathAnimationListener listener)
  {
    mAnimationListener = listener;
  }

  public void setPalmRejectionEnabled(boolean enabled)
  {
    mInkCaptureView.setPalmRejectionEnabled(enabled);
  }

  public void setPalmRejectionLeftHanded(boolean leftHanded)
  {
    mInkCaptureView.setPalmRejectionLeftHanded(leftHanded);
  }

  /** Draws the layout and takes the pen's input into it. */
  public void enable(Layout layout, MathPen mathPen)
  {
    if (DBG)
    {
      Log.d(TAG, "enable");
    }
    mInkView.configure(layout, mTransform);
    mInkCaptureView.setMathPen(mathPen);
  }

  public void disable()
  {
    if (DBG)
    {
      Log.d(TAG, "disable");
    }
    mInkCaptureView.setMathPen(null);
    mInkView.releaseRenderer();
  }

  /** Draws the whole view again from the layout. */
  public void clear()
  {
    mInkView.redraw();
  }

  public void release()
  {
    mHandler.removeCallbacks(mEndAnimation);
    if (mAnimating && mAnimationListener != null)
    {
      mAnimationListener.reset();
    }
    mAnimating = false;
    mAnimationListener = null;
    mInkView.release();
  }

  /** The view's size in document units. */
  public Point getCaptureSize()
  {
    return mTransform.imap(getWidth(), getHeight());
  }

  public InkCaptureView getInkCaptureView()
  {
    return mInkCaptureView;
  }

  public InkView getInkView()
  {
    return mInkView;
  }

  /** The nodes are the result the layout is rewritten to, by the listener, as the animation starts. */
  public void startAnimation(Layout layout, List<Node> nodes)
  {
    mHandler.removeCallbacks(mEndAnimation);
    mAnimating = true;
    if (mAnimationListener != null)
    {
      mAnimationListener.onMathAnimationStart();
    }
    mInkView.redraw();
    mHandler.postDelayed(mEndAnimation, ANIMATION_DURATION);
  }

  /** Ends a running animation now. */
  public void stopAnimation()
  {
    if (mAnimating)
    {
      mHandler.removeCallbacks(mEndAnimation);
      mEndAnimation.run();
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    if (mOnConfigurationChangedListener != null)
    {
      mOnConfigurationChangedListener.configurationChanged();
    }
  }
}
