package com.evtatec.atk.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evtatec.atk.core.Layout;
import com.evtatec.atk.core.Page;
import com.evtatec.atk.core.Renderer;
import com.evtatec.atk.core.ViewTransform;

/**
 * A SurfaceView that shows a page's layout: while its surface exists, a RenderingThread draws the
 * layout into its bitmaps and posts them on the surface.
 */
public class DocumentRenderingView extends SurfaceView implements SurfaceHolder.Callback
{
	private static final String TAG = "DocumentRenderingView";
	private static final boolean DBG = false;

	/**
	 * The rendering thread's state: STOPPED ends it, FROZEN draws nothing, DRAWING draws the pending
	 * extent and posts it, CLEARED shows an empty surface.
	 */
	public enum State
	{
		STOPPED,
		FROZEN,
		DRAWING,
		CLEARED
	}

	private RenderingThread mRenderingThread;
	private Layout mLayout;

	public DocumentRenderingView(Context context)
	{
		this(context, null);
	}

	public DocumentRenderingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/**
	 * Shows the page: at once if the surface exists, else from its creation on.
	 */
	public void setPage(Page page)
	{
		if (mLayout != null)
		{
			mLayout.delete();
		}
		mLayout = page.getLayout();
		_configure();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if (DBG)
		{
			Log.d(TAG, "surfaceCreated");
		}
		mRenderingThread = new RenderingThread(holder);
		// A thread started STOPPED ends at once: FROZEN keeps it waiting for its renderer.
		mRenderingThread.setState(State.FROZEN);
		mRenderingThread.start();
		_configure();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		if (mRenderingThread != null)
		{
			mRenderingThread.updateCanvasSize(width, height);
			mRenderingThread.invalidate(0);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (mRenderingThread == null)
		{
			return;
		}
		// The renderer goes first, under the thread's drawing lock, so no draw is running when the
		// bitmaps are recycled.
		mRenderingThread.releaseRenderer();
		mRenderingThread.release();
		try
		{
			mRenderingThread.join();
		}
		catch (InterruptedException e)
		{
			Log.e(TAG, "interrupted while the rendering thread stops");
		}
		mRenderingThread = null;
	}

	/**
	 * Gives the thread a renderer of the layout, mapped with the display's dpi, and asks for a full
	 * drawing.
	 */
	private void _configure()
	{
		if (mRenderingThread == null || mLayout == null)
		{
			return;
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		ViewTransform viewTransform = new ViewTransform(metrics.xdpi, metrics.ydpi);
		if (mRenderingThread.configure(viewTransform, new Renderer(mLayout)) != null)
		{
			mRenderingThread.invalidate(0);
		}
	}
}
