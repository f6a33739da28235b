package com.evtatec.atk.geometry.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.evtatec.atk.core.Layout;
import com.evtatec.atk.core.Page;
import com.evtatec.atk.core.Point;
import com.evtatec.atk.core.Renderer;
import com.evtatec.atk.geom.GeometryComponent;
import com.evtatec.atk.geometry.widget.GeometryWidget;

/**
 * Layers are stacked in add order, later ones drawn on top: static, implicit, ink, then the
 * capture view. The capture view is topmost and so gets touches first.
 */
public class GeometryView extends FrameLayout
{

  private static final String TAG = "GeometryView";
  private static final boolean DBG = false;

  private PageRendererListener   mPageRendererListener;
  private ImplicitView           mImplicitView;
  private StaticView             mStaticView;
  private InkView                mInkView;
  private InkCaptureView         mInkCaptureView;
  private Layout                 mLayout;
  private GeometryComponent      mTool;
  private Renderer               mRenderer;
  private PageRendererListener   mPageRenderer;

  public GeometryView(Context context) { this(context, null); }

  public GeometryView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

  public GeometryView(Context context, AttributeSet attributeSet, int defStyle)
  {
    super(context, attributeSet, defStyle);

    {
      // The listener holds the layer views it redraws. They are wired here so they exist before
      // any configure call.
      mPageRenderer = new PageRendererListener(context);

      // add the various layers
      mStaticView = new StaticView(context, attributeSet);
      addView(mStaticView);
      mImplicitView = new ImplicitView(context, attributeSet);
      addView(mImplicitView);
      mInkView = new InkView(context, attributeSet);
      addView(mInkView);
      mInkCaptureView = new InkCaptureView(context, attributeSet);
      addView(mInkCaptureView);

      mPageRenderer.mStaticView = mStaticView;
      mPageRenderer.mImplicitView = mImplicitView;
      mPageRenderer.mInkView = mInkView;
    }
  }

  /**
   * Disabling detaches both the implicit and the static layer from the listener, so neither is
   * redrawn until re-enabled. The ink layer stays attached.
   */
  public void enableImplicitView(boolean enable)
  {
    if(null!=mPageRenderer)
    {
      if(enable)
      {
        mPageRenderer.mImplicitView = mImplicitView;
        mPageRenderer.mStaticView = mStaticView;
      }
      else
      {
        mPageRenderer.mImplicitView = null;
        mPageRenderer.mStaticView = null;
      }
    }
  }

  /**
   * Attach a page and a tool to the views.
   * @param page the page whose layout is rendered
   * @param geometryComponent the tool receiving the pen events
   */
  public void configure(Page page, GeometryComponent geometryComponent)
  {
    // attach the tool to the renderer
    mLayout = page.getLayout();
    // Each configure creates a new Renderer. release and delete free it together with the layout
    // taken from the page.
    mRenderer = new Renderer(mLayout);
    mTool = geometryComponent;
    mTool.setRenderer(mRenderer);
    mRenderer.setView(mPageRenderer);
    mStaticView.configure(mTool, mLayout, mRenderer);
    mImplicitView.configure(mTool, mLayout, mRenderer);
    mInkView.configure(mTool, mLayout, mRenderer);
    mInkCaptureView.setTool(mTool);
    mPageRenderer.mStaticView = mStaticView;
    mPageRenderer.mImplicitView = mImplicitView;
    mPageRenderer.mInkView = mInkView;
    mPageRenderer.mTool = mTool;
    // Requests a first redraw once every layer and the tool are attached.
    mPageRenderer.invalidate(0);
  }

  /**
   * Release the single-use attached objects. We can reuse the widget by calling another configure.
   */
  public void release()
  {
    // detach all the components from the widget.
    // this is necessary so that we can configure() another page later if needed.
    if(null!=mPageRenderer)
    {
      // Listener references are cleared before the layers drop their layout and renderer.
      mPageRenderer.mInkView = null;
      mPageRenderer.mImplicitView = null;
      mPageRenderer.mStaticView = null;
      mPageRenderer.mTool = null;
    }
    mTool = null;
    if(null!=mInkCaptureView)
    {
      mInkCaptureView.setTool(null);
    }

    if(null!=mStaticView) mStaticView.release();
    if(null!=mImplicitView) mImplicitView.release();
    if(null!=mInkView) mInkView.release();

    // Deletes the layout obtained from page.getLayout() in configure.
    if (mLayout != null)
    {
      mLayout.delete();
      mLayout = null;
    }
    if (mRenderer != null)
    {
      // The view is detached before the renderer is deleted, so the renderer keeps no reference to
      // the listener.
      mRenderer.setView(null);
      mRenderer.delete();
      mRenderer = null;
    }
  }
  /**
   * Delete all native objects.
   */
  public void delete()
  {
    // detach all the components from the widget.
    if(null!=mPageRenderer)
    {
      mPageRenderer.mInkView = null;
      mPageRenderer.mImplicitView = null;
      mPageRenderer.mStaticView = null;
      mPageRenderer.mTool = null;
    }
    mTool = null;
    if(null!=mInkCaptureView)
    {
      mInkCaptureView.setTool(null);
    }

    // Unlike release, this also frees the layer bitmaps and nulls every layer field. Methods such
    // as setPalmRejection or getCaptureSize must not be called afterwards.
    if(null!=mStaticView) mStaticView.delete();
    if(null!=mImplicitView) mImplicitView.delete();
    if(null!=mInkView) mInkView.delete();

    if (mLayout != null)
    {
      mLayout.delete();
      mLayout = null;
    }
    if (mRenderer != null)
    {
      mRenderer.setView(null);
      mRenderer.delete();
      mRenderer = null;
    }
    mInkCaptureView = null;
    mImplicitView = null;
    mStaticView = null;
    mInkView = null;
  }

  public void setPalmRejection(boolean enabled, boolean leftHanded)
  {
    mInkCaptureView.setPalmRejection(enabled, leftHanded);
  }

  public Point getCaptureSize()
  {
    return mStaticView.getCaptureSize();
  }

  public InkCaptureView getInkCaptureView()
  {
    return mInkCaptureView;
  }

  public void setOnPrivatePenListener(GeometryWidget.OnPrivatePenListener onPrivatePenListener)
  {
    mInkCaptureView.setOnPrivatePenListener(onPrivatePenListener);
  }

  /**
   * Set the alpha of the implicit view, where you can see the constraint indicator.
   * @param alpha the new alpha
   */
  public void setImplicitViewAlpha(float alpha)
  {
    if (mImplicitView != null)
    {
      mImplicitView.setAlpha(alpha);
    }
  }

  /**
   * This fonction starts an animation, fade out the implicit view, where the constraint indicator are.
   */
  public void fadeOutImplicitConstraints()
  {
    // Fades from fully opaque to transparent over 2000 ms.
    final AlphaAnimation fadeOutAnimation = new AlphaAnimation(1f, 0f);
    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation)
      {
        // Starts at alpha 1 even if an earlier fade left the view at 0.
        mImplicitView.setAlpha(1);
      }

      @Override
      public void onAnimationEnd(Animation animation){
        // force the alpha to 0, avoid glitch
        mImplicitView.setAlpha(0);
      }

      @Override
      public void onAnimationRepeat(Animation animation){
      }
    });

    fadeOutAnimation.setDuration(2000);

    // setAnimation only attaches the fade, which starts when the view is next drawn.
    mImplicitView.setAnimation(fadeOutAnimation);
  }
}
