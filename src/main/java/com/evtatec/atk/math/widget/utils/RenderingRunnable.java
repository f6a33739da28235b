/*
 * Renders a math layout on a worker thread. The Renderer calls back into the IPageView draw
 * methods, which paint into an offscreen bitmap, and run() copies that bitmap onto the
 * SurfaceHolder's canvas. Other threads report dirty areas through invalidate, which adds them to
 * or replaces them in the shared mDrawExtent and wakes the loop. run() takes and resets that
 * extent, redraws just that clipped area through updateBitmap, then posts the whole bitmap.
 * setState drives the loop under mStateLock and its condition, while mHolderLock keeps bitmap
 * swaps and release apart from drawing.
 */
package com.evtatec.atk.math.widget.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.Log;
import android.view.SurfaceHolder;

import com.evtatec.atk.core.Extent;
import com.evtatec.atk.core.Glyph;
import com.evtatec.atk.core.GlyphSlices;
import com.evtatec.atk.core.GuideData;
import com.evtatec.atk.core.IPageView;
import com.evtatec.atk.core.InkStroke;
import com.evtatec.atk.core.InkStyle;
import com.evtatec.atk.core.Layout;
import com.evtatec.atk.core.LayoutGroup;
import com.evtatec.atk.core.LayoutItemArc;
import com.evtatec.atk.core.LayoutItemDecoration;
import com.evtatec.atk.core.LayoutItemLine;
import com.evtatec.atk.core.LayoutItemObject;
import com.evtatec.atk.core.LayoutItemPoint;
import com.evtatec.atk.core.LayoutItemString;
import com.evtatec.atk.core.LayoutItemStroke;
import com.evtatec.atk.core.Parallelogram;
import com.evtatec.atk.core.Point;
import com.evtatec.atk.core.Rectangle;
import com.evtatec.atk.core.Renderer;
import com.evtatec.atk.core.Transform;
import com.evtatec.atk.core.ViewTransform;
import com.evtatec.atk.core.ui.AndroidStroker;
import com.evtatec.atk.core.ui.IStroker;
import com.evtatec.atk.core.ui.utils.AtkConvertor;
import com.evtatec.atk.math.widget.debug.Debug;
import com.evtatec.atk.math.widget.listener.IMathAnimationListener;
import com.evtatec.atk.math.widget.views.InkView;
import com.evtatec.atk.math.widget.views.SquareRootPathBuilder;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * implementation of a runnable allowing the display of the math pipeline thru the implementation of IPageView
 *
 */
public class RenderingRunnable implements Runnable, IPageView<Canvas>
{

	// //////////////////////////////////////////////////////////////////
	// logs
	private static final String						TAG												= "RenderingRunnable";
	/**
	 * When true, every step and callback logs a line under TAG; the setState switch runs only for
	 * logging.
	 */
	private static final boolean					DBG												= Debug.DBG_ENABLED;

	// //////////////////////////////////////////////////////////////////
	// variables
	/** default stroker */
	private static final IStroker.Stroking			DEFAULT_STROKER									= IStroker.Stroking.FELT_PEN;

	/** running state */
	private InkView.State							mState											= InkView.State.STOPPED;
	/** state change lock */
	private final ReentrantLock						mStateLock										= new ReentrantLock();
	/** state change condition */
	private final Condition							mStateCondition									= mStateLock.newCondition();

	/** target view */
	private final WeakReference<SurfaceHolder>		mHolder;
	/** bitmap where all is drawn */
	private Bitmap									mBitmap;
	/** bitmap canvas */
	private Canvas									mBitmapCanvas;

	/** ATK renderer */
	private Renderer								mRenderer;
	/** ATK view transform */
	private ViewTransform							mViewTransform;
	/** pending extent to draw */
	private final Extent							mDrawExtent										= new Extent();

	// //////////////////////////////////////////////////////////////////
	// android objects
	/** android stroker using and delivering path to draw */
	private final AndroidStroker					mAndroidStroker									= new AndroidStroker(0f,
																											DEFAULT_STROKER);
	/** android path to draw using mBrushPaint */
	private final Path								mAndroidPath									= new Path();
	/** android paint to draw stroke */
	private final Paint								mBrushPaint										= new Paint(
																											Paint.ANTI_ALIAS_FLAG);
	/** bitmap paint */
	private final Paint								mBitmapPaint									= new Paint(
																											Paint.ANTI_ALIAS_FLAG);

	/** android path used during glyph rendering */
	private final Path								mPath											= new Path();
	/** matrix used during glyph rendering */
	private final Matrix							mPathMatrix										= new Matrix();
	/** matrix used during all draw methods */
	private final Matrix							mZoomMatrixInverted								= new Matrix();

	// //////////////////////////////////////////////////////////////////
	// debug
	private final Object							mHolderLock										= new Object();
	/**
	 * Fill paint for glyph bounds; the constructor gives it a colour and style only when
	 * mDisplayOuterRectangle is true.
	 */
	private final Paint								mDebugPaint										= new Paint();
	/**
	 * When true, _draw fills each glyph's bounding rectangle with mDebugPaint before drawing the
	 * glyph over it.
	 */
	private boolean									mDisplayOuterRectangle							= false;

	// //////////////////////////////////////////////////////////////////
	// animation listener to notify state changes
	private IMathAnimationListener					mListener;

	/**
	 * Constructor
	 *
	 * @param holder
	 *            the target holder
	 */
	public RenderingRunnable(final SurfaceHolder holder, final IMathAnimationListener listener)
	{
		// Held weakly so this runnable does not keep the holder reachable; every use goes through
		// mHolder.get() and handles a null result.
		mHolder = new WeakReference<>(holder);
		mListener = listener;

		if (mDisplayOuterRectangle)
		{
			// The debug paint is set up only here, so changing the flag later leaves mDebugPaint
			// at its defaults.
			mDebugPaint.setColor(0x99AAFFAA);
			mDebugPaint.setStyle(Paint.Style.FILL);
		}
	}

	/**
	 * return true if this instance is ready to draw something in its bitmap using its renderer. This implies that :
	 * <ul>
	 * <li>The runnable is not stopped (through the state STOPPED);
	 * <li>The bitmap is initialised and is not recycled;
	 * <li>The bitmap canvas is initialised;
	 * <li>The renderer is initialised.
	 * </ul>
	 *
	 * @return a boolean
	 */
	private boolean canDraw()
	{
		// Reads mBitmap once so that the null check and isRecycled() test the same object even if
		// another thread swaps the field in between.
		final Bitmap bitmap = mBitmap;
		return mState != InkView.State.STOPPED && bitmap != null && this.mBitmapCanvas != null && this.mRenderer != null
				&& !bitmap.isRecycled();
	}

	/**
	 * change the running state
	 *
	 * @param state
	 *            the new state
	 */
	public void setState(final InkView.State state)
	{
		mStateLock.lock();
		try
		{
			if (DBG)
			{
				switch (state)
				{
					case STOPPED:
						Log.d(TAG, "state changed to Stopped");
						break;

					case DRAWING:
						Log.d(TAG, "state changed to Drawing");
						break;

					case DRAWING_NOTIFY:
						Log.d(TAG, "state changed to Drawing (with notification)");
						break;

					case CLEARED:
						Log.d(TAG, "state changed to Cleared");
						break;

					case FROZEN:
						Log.d(TAG, "state changed to Frozen");
						break;

					default:
						break;

				}
			}
			mState = state;
			// Wakes the render loop if it is blocked in await at the end of run(); the state is
			// set before the signal so the woken loop sees the new value.
			mStateCondition.signal();
		}
		finally
		{
			mStateLock.unlock();
		}
	}

	/**
	 * configure to work on layout
	 *
	 * @param layout
	 *            the layout
	 * @param viewTransform
	 *            the view transform
	 * @return the renderer
	 */
	public Renderer configure(final Layout layout, final ViewTransform viewTransform)
	{
		if (DBG)
		{
			Log.d(TAG, "configure");
		}
		// FROZEN makes the loop skip drawing, so the renderer and matrix swaps below are never
		// drawn half-done; nothing here leaves FROZEN, so the caller has to set DRAWING afterwards
		// for drawing to resume.
		setState(InkView.State.FROZEN);

		mViewTransform = viewTransform;
		final Transform transform = viewTransform.transform();

		final float zoomInvertedMatrix[] = new float[9];
		// Copies the affine transform into Android's 3x3 layout, where x' = MSCALE_X*x + MSKEW_X*y
		// + MTRANS_X; for example a scale of 2, no shear and a translate of 10 maps x = 5 to 20.
		// The perspective row 0, 0, 1 keeps the matrix affine.
		zoomInvertedMatrix[Matrix.MSCALE_X] = transform.xScale();
		zoomInvertedMatrix[Matrix.MSCALE_Y] = transform.yScale();
		zoomInvertedMatrix[Matrix.MTRANS_X] = transform.xTranslate();
		zoomInvertedMatrix[Matrix.MTRANS_Y] = transform.yTranslate();
		zoomInvertedMatrix[Matrix.MSKEW_X] = transform.xShear();
		zoomInvertedMatrix[Matrix.MSKEW_Y] = transform.yShear();
		zoomInvertedMatrix[Matrix.MPERSP_0] = 0;
		zoomInvertedMatrix[Matrix.MPERSP_1] = 0;
		zoomInvertedMatrix[Matrix.MPERSP_2] = 1;
		mZoomMatrixInverted.setValues(zoomInvertedMatrix);

		// The new renderer is attached before the old one is detached and deleted, so on failure
		// the previous renderer stays installed and null is returned.
		final Renderer newRenderer = new Renderer(layout);
		try
		{
			// may throw null pointer exception if the pageview is not correctly set
			newRenderer.setView(this);

			if (mRenderer != null)
			{
				mRenderer.setView(null);
				mRenderer.delete();
			}
			mRenderer = newRenderer;
			return newRenderer;
		}
		catch (final NullPointerException e)
		{
			// Frees the native renderer that failed to attach, since nothing else holds it.
			newRenderer.delete();
			return null;
		}
	}

	/** release renderer */
	public void releaseRenderer()
	{
		// Takes the same lock as the surface copy and updateBitmap, so the renderer is never
		// deleted while one of them is drawing with it.
		synchronized (mHolderLock)
		{
			if (mRenderer != null)
			{
				mRenderer.setView(null);
				mRenderer.delete();
				mRenderer = null;
			}
		}
	}

	/** release everything */
	public void release()
	{
		if (DBG)
		{
			Log.d(TAG, "release");
		}

		// Cleared first so a loop pass still running does not report DRAWING_NOTIFY to a released
		// listener; run() reads the field into a local before calling it.
		mListener = null;

		mHolder.clear();
		// STOPPED ends the run loop at its next check, and the signal in setState wakes it if it
		// is waiting.
		setState(InkView.State.STOPPED);

		// Under mHolderLock, as in releaseRenderer, so that a render thread still drawing never
		// meets a null canvas or a recycled bitmap.
		synchronized (mHolderLock)
		{
			mBitmapCanvas = null;
			if (mBitmap != null)
			{
				mBitmap.recycle();
				mBitmap = null;
			}
		}

		// The view transform, renderer and pending extent are native objects that are freed
		// explicitly here and not by the garbage collector.
		if (mViewTransform != null)
			mViewTransform.delete();
		mViewTransform = null;

		releaseRenderer();

		mDrawExtent.delete();
	}

	/** @return true if bitmap canvas is initialised */
	public boolean isBitmapCanvasInitialized()
	{
		return mBitmap != null;
	}

	/**
	 * initialized with the correct width and height
	 * @param bitmap the bitmap to initialize drawings
	 * @param bitmapCanvas the canvas to initialize drawing
	 */
	public void initializeWithDrawingObjects(final Bitmap bitmap, final Canvas bitmapCanvas)
	{
		if (DBG)
		{
			Log.d(TAG, "initializeWithDrawingObjects");
		}
		// Sets both fields directly; canDraw stays false until a renderer from configure is also
		// present.
		mBitmap = bitmap;
		mBitmapCanvas = bitmapCanvas;
	}

	/**
	 * Update the bitmap objects
	 * @param bitmap new bitmap
	 * @param bitmapCanvas new bitmap canvas
	 */
	public void updateDrawingObjects(final Bitmap bitmap, final Canvas bitmapCanvas)
	{
		if (DBG)
		{
			Log.d(TAG, "updateDrawingObjects");
		}
		// The old bitmap is captured before the swap and recycled only after the new pair is
		// visible under mHolderLock, so the surface copy in run() never draws a recycled bitmap.
		final Bitmap prevBitmap = mBitmap;
		synchronized (mHolderLock)
		{
			mBitmap = bitmap;
			mBitmapCanvas = bitmapCanvas;
		}
		prevBitmap.recycle();
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		if (DBG)
		{
			Log.d(TAG, "rendering thread loop started");
		}

		// extent drawn at each step
		final Extent drawExtent = new Extent();

		// loop until state set to STOPPED or interruption not caught by wait
		while (mState != InkView.State.STOPPED && !Thread.interrupted())
		{
			// do something based on state
			if (canDraw())
			{
				final SurfaceHolder holder = mHolder.get();
				switch (mState)
				{
					case DRAWING:
					case DRAWING_NOTIFY:
						if (DBG)
						{
							Log.d(TAG, "drawing step");
						}

						synchronized (mDrawExtent)
						{
							// Copies and resets under the extent lock, so invalidate calls made
							// during updateBitmap collect in a fresh extent for the next pass and
							// are not lost.
							drawExtent.set(mDrawExtent.getXMin(), mDrawExtent.getYMin(), mDrawExtent.getXMax(),
									mDrawExtent.getYMax());
							mDrawExtent.set(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE,
									-Float.MAX_VALUE);
						}

						// A width of zero or less means nothing is pending; the reset value has
						// its minimums above its maximums and so counts as empty.
						if (drawExtent.getWidth() > 0f)
						{
							updateBitmap(drawExtent);
							drawExtent.set(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
						}
						if (holder != null) // when starting the app, the holder may be null
						{
							// The whole bitmap is posted every pass, not just the redrawn area,
							// since the surface canvas is cleared first.
							final Canvas c = holder.lockCanvas();
							// lockCanvas gives null while the surface is not valid, e.g. once it is
							// destroyed; nothing is shown then.
							if (c != null)
							{
								try
								{
									synchronized (mHolderLock)
									{
										// Checked again under the lock because release or
										// updateDrawingObjects may have recycled or replaced the
										// bitmap since the check at the top of the loop.
										if (canDraw())
										{
											// Clearing to transparent first keeps the previous
											// frame from showing through transparent pixels of the
											// bitmap.
											c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
											c.drawBitmap(mBitmap, 0f, 0f, mBitmapPaint);
										}
									}
								}
								finally
								{
									// In finally so a locked surface canvas is always posted and
									// released, even if drawing throws.
									holder.unlockCanvasAndPost(c);
								}
							}
						}
						// notify
						if (mState == InkView.State.DRAWING_NOTIFY)
						{
							// Copied to a local because release may set mListener to null between
							// the check and the call. In DRAWING_NOTIFY the loop waits after each
							// pass, so this fires once per wake.
							final IMathAnimationListener listener = mListener;
							if (listener != null)
								listener.onMathAnimationCanHide();
						}
						break;

					case CLEARED:
						if (DBG)
						{
							Log.d(TAG, "cleared step");
						}
						if (holder != null) // when starting the app, the holder may be null
						{
							final Canvas c = holder.lockCanvas();
							// null while the surface is not valid
							if (c != null)
							{
								try
								{
									// Clears the surface only; the bitmap and pending extent are
									// left as they are.
									c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
								}
								finally
								{
									holder.unlockCanvasAndPost(c);
								}
							}
						}
						break;

					case FROZEN:
						if (DBG)
						{
							Log.d(TAG, "frozen step");
						}
						break;
				}
			}

			mStateLock.lock();
			try
			{
				// sleep until next change, unless stopped or an extent is pending while drawing
				boolean mustWait = true;
				// Only DRAWING keeps looping without a wait while an extent is pending;
				// DRAWING_NOTIFY, CLEARED and FROZEN do one pass and then wait for the next
				// signal.
				if (mState == InkView.State.DRAWING)
				{
					synchronized (mDrawExtent)
					{
						mustWait = mDrawExtent.getWidth() <= 0f;
					}
				}

				// An interrupt during await raises InterruptedException, which clears the thread's
				// interrupt flag, so the catch below lets the loop go on; only an interrupt
				// outside await ends it through Thread.interrupted().
				if (mustWait && mState != InkView.State.STOPPED)
					mStateCondition.await();
			}
			catch (final InterruptedException e)
			{
			}
			finally
			{
				mStateLock.unlock();
			}
		}

		drawExtent.delete();
		if (DBG)
		{
			Log.d(TAG, "rendering thread loop finished");
		}
	}

	// ////////////////////////////////////////////////////////////////
	// IPageView interface implementation
	private void draw(final com.evtatec.atk.core.Path path, final InkStyle style, final int[] tags,
			final Canvas canvas, final Transform transform)
	{
		if (DBG)
		{
			Log.d(TAG, "draw path");
		}
		// Must come before stroke(), because it sets the shared stroker's width and brush and the
		// paint's fill or stroke style.
		_preparePaint(style, mBrushPaint, false);

		mAndroidStroker.stroke(path, mAndroidPath);
		canvas.drawPath(mAndroidPath, mBrushPaint);
		// Reset after drawing so the next call's stroke output starts from an empty path.
		mAndroidPath.reset();

		// Each IPageView callback frees the native objects it is handed; this helper does the same
		// for the path taken from the stroke.
		if (path != null)
			path.delete();
		if (style != null)
			style.delete();
		if (transform != null)
			transform.delete();
	}

	@Override
	public void draw(final int color, final Canvas canvas)
	{
		if (DBG)
		{
			Log.d(TAG, "draw color #" + Integer.toHexString(color).toUpperCase());
		}

		// Fills the whole canvas with the colour, bypassing any clip set by the caller.
		canvas.drawColor(color);
	}

	@Override
	public void draw(final InkStroke inkStroke, final InkStyle style, final int[] tags, final Canvas output,
			final Transform transform)
	{
		if (DBG)
		{
			Log.d(TAG, "draw ink stroke");
		}

		try
		{
			// getPath() yields a new native path, which the helper deletes after drawing it.
			draw(inkStroke.getPath(), style, tags, output, transform);
		}
		finally
		{
			if (inkStroke != null)
				inkStroke.delete();
			if (style != null)
				style.delete();
			if (transform != null)
				transform.delete();
		}
	}

	@Override
	public void draw(final LayoutItemStroke layoutItemStroke, final InkStyle style, final int[] tags,
			final Canvas output, final Transform transform)
	{
		if (DBG)
		{
			Log.d(TAG, "draw layout item stroke");
		}

		try
		{
			draw(layoutItemStroke.getPath(), style, tags, output, transform);
		}
		finally
		{
			if (layoutItemStroke != null)
				layoutItemStroke.delete();
			if (style != null)
				style.delete();
			if (transform != null)
				transform.delete();
		}
	}

	@Override
	public void draw(final LayoutItemLine layoutItemLine, final InkStyle style, final int[] tags, final Canvas output,
			final Transform transform)
	{
		// Nothing is drawn for this item type; the arguments are only freed, as the callback owns
		// them.
		if (layoutItemLine != null)
			layoutItemLine.delete();
		if (style != null)
			style.delete();
		if (transform != null)
			transform.delete();
	}

	@Override
	public void draw(final LayoutItemArc layoutItemArc, final InkStyle style, final int[] tags, final Canvas output,
			final Transform transform)
	{
		if (layoutItemArc != null)
			layoutItemArc.delete();
		if (style != null)
			style.delete();
		if (transform != null)
			transform.delete();
	}

	@Override
	public void draw(final LayoutItemPoint layoutItemPoint, final InkStyle style, final int[] tags,
			final Canvas output, final Transform transform)
	{
		if (layoutItemPoint != null)
			layoutItemPoint.delete();
		if (style != null)
			style.delete();
		if (transform != null)
			transform.delete();
	}

	@Override
	public void draw(final LayoutItemString layoutItemString, final List<Glyph> glyphs,
			final List<InkStyle> glyphStyles, final int[] tags, final Canvas output, final Transform transform)
	{
		if (DBG)
		{
			Log.d(TAG, "draw layout item string");
		}
		try
		{
			// Needs at least one glyph and one style, and draws just the glyph and style at index
			// 0; the glyphs list argument is only freed afterwards, not drawn.
			if (layoutItemString.getGlyphCount() != 0 && layoutItemString.getStyleCount() != 0)
			{
				// Deleted inside _draw together with the glyph.
				final InkStyle style = layoutItemString.getStyleAt(0);
				_draw(layoutItemString.getGlyphAt(0), style, output);
			}
			else
			{
				Log.e(TAG, "Failed to draw LayoutItemString because of inconsistency of parameters");
			}
		}
		finally
		{
			if (layoutItemString != null)
				layoutItemString.delete();
			if (glyphs != null)
			{
				for (final Glyph g : glyphs)
				{
					g.delete();
				}
			}
			if (transform != null)
				transform.delete();
		}
	}

	@Override
	public void draw(final LayoutItemObject layoutItemObject, final String type, final String attributes,
			final Rectangle rect, final Transform transform, final Canvas output)
	{
		// Nothing is drawn for embedded objects; the native arguments are only freed.
		if (layoutItemObject != null)
			layoutItemObject.delete();
		if (rect != null)
			rect.delete();
		if (transform != null)
			transform.delete();
	}

	@Override
	public void draw(final Rectangle rect, final InkStyle style, final int[] tags, final Canvas output)
	{
		if (DBG)
		{
			Log.d(TAG, "draw rectangle");
		}

		// The rectangle gets the same brush settings as strokes, so a filling brush gives a filled
		// rectangle and POLYLINE or QUAD_BEZIER an outline.
		_preparePaint(style, mBrushPaint, false);
		output.drawRect(AtkConvertor.toRectF(rect), mBrushPaint);
		if (style != null)
			style.delete();
		if (rect != null)
			rect.delete();
	}

	@Override
	public void draw(final GuideData guideData, final InkStyle style, final Canvas output)
	{
		// Guides are not drawn; the data and style are only freed.
		if (guideData != null)
			guideData.delete();
		if (style != null)
			style.delete();
	}

	@Override
	public void draw(final LayoutItemDecoration decoration, final InkStyle style, final int[] tags,
			final Canvas output, final Transform transform)
	{
		if (decoration != null)
			decoration.delete();
		if (style != null)
			style.delete();
		if (transform != null)
			transform.delete();
	}

	@Override
	public void drawSelection(final com.evtatec.atk.core.Path path, final Canvas output)
	{
		// Selections are not drawn; the path is only freed.
		if (path != null)
			path.delete();
	}

	private void _draw(final Glyph glyph, final InkStyle style, final Canvas output)
	{
		if (DBG)
		{
			Log.d(TAG, "draw glyph");
		}

		// The bounds use only the origin, the x of the first edge vector and the y of the second,
		// so the parallelogram is treated as an axis-aligned box; x=10, y=20, ux=30, vy=40 gives
		// the rectangle (10, 20, 40, 60).
		final Parallelogram parrallelogram = glyph.getParallelogram();
		final float x = parrallelogram.getX();
		final float y = parrallelogram.getY();
		final float r = x + parrallelogram.getUx();
		final float b = y + parrallelogram.getVy();
		parrallelogram.delete();

		final RectF bounds = new RectF(x, y, r, b);
		if (mDisplayOuterRectangle)
			output.drawRect(bounds, mDebugPaint);

		// A glyph labelled with the radical sign U+221A is built as a path from its bounds; every
		// other glyph goes through font outlines.
		if ("\u221a".equals(glyph.getLabel()))
		{
			// forText is false here because the radical path comes from geometry and needs no
			// typeface or text size.
			_preparePaint(style, mBrushPaint, false);
			_drawSquareRoot(glyph, bounds, output);
		}
		else
		{
			_preparePaint(style, mBrushPaint, true);
			_drawStandardGlyph(glyph, bounds, output);
		}
		glyph.delete();
		if (style != null)
			style.delete();
	}

	private void _drawSquareRoot(final Glyph glyph, final RectF bounds, final Canvas output)
	{
		// The left edge of the glyph's slices is passed as rootX, which SquareRootPathBuilder
		// receives alongside the bounds.
		final GlyphSlices slices = glyph.getSlices();
		final float rootX = slices.getLeft();
		slices.delete();

		final android.graphics.Path path = SquareRootPathBuilder.getSquareRootPath(bounds, rootX);
		output.drawPath(path, mBrushPaint);
	}

	private void _drawStandardGlyph(final Glyph glyph, final RectF bounds, final Canvas output)
	{
		final String label = glyph.getLabel();

		// Reset the path to an empty path.
		mPath.reset();
		// Uses the typeface and text size set by _preparePaint with forText true, with the text
		// placed at the origin, so the outline is in font units, not layout coordinates.
		mBrushPaint.getTextPath(label, 0, label.length(), 0, 0, mPath);

		// Compute the bounding box of the text path in the default coordinate system.
		final RectF textBoundingBox = new RectF();
		mPath.computeBounds(textBoundingBox, true);

		// Now set the transformation to put the text into the transformed rectangle
		// We can simply set the rectangle to another.
		mPathMatrix.reset();
		// FILL scales each axis on its own to match the glyph bounds exactly, so the aspect ratio
		// may change; a text box (0, -10, 5, 0) fitted to (10, 20, 40, 60) scales x by 6 and y by
		// 4.
		mPathMatrix.setRectToRect(textBoundingBox, bounds, Matrix.ScaleToFit.FILL);

		// Transform the path and draw it.
		mPath.transform(mPathMatrix);
		output.drawPath(mPath, mBrushPaint);
	}

	@Override
	public void invalidate(final int layoutGroupId)
	{
		if (DBG)
		{
			Log.d(TAG, "invalidate global");
		}

		synchronized (mDrawExtent)
		{
			// Skipped while stopped or before a bitmap, canvas and renderer exist, so early
			// invalidations are dropped, not queued.
			if (mBitmap == null || !canDraw())
			{
				if (DBG)
				{
					Log.d(TAG, "invalidate global cancelled");
				}
				return;
			}


			// Maps the bitmap's pixel size through imap so that the extent covering the whole
			// bitmap is in the coordinates imap returns, not in pixels.
			final Point topRight = mViewTransform.imap(mBitmap.getWidth(), mBitmap.getHeight());
			// Replaces any pending area rather than adding to it, since the new extent already
			// covers the whole bitmap.
			mDrawExtent.set(0f, 0f, topRight.getX(), topRight.getY());
		}

		// Only DRAWING is signalled; in other states the extent stays pending until the next
		// setState wakes the loop.
		if (mState == InkView.State.DRAWING)
		{
			mStateLock.lock();
			try
			{
				mStateCondition.signal();
			}
			finally
			{
				mStateLock.unlock();
			}
		}
	}

	@Override
	public void invalidate(final Extent extent, final int layoutGroupId)
	{
		if (DBG)
		{
			Log.d(TAG, "invalidate specific");
		}

		if (extent == null || !canDraw())
		{
			if (DBG)
			{
				Log.d(TAG, "invalidate specific cancelled");
			}
			return;
		}

		synchronized (mDrawExtent)
		{
			// Adds the new area to whatever is already pending, so several quick invalidations
			// merge into a single redraw.
			mDrawExtent.add(extent);
		}
		// The callee owns the passed extent and frees it once its bounds are copied.
		extent.delete();

		if (mState == InkView.State.DRAWING)
		{
			mStateLock.lock();
			try
			{
				mStateCondition.signal();
			}
			finally
			{
				mStateLock.unlock();
			}
		}
	}

	@Override
	public void groupChanged(final LayoutGroup layoutGroup, final Canvas output)
	{
		// Group changes need no drawing here; the group is only freed.
		layoutGroup.delete();
	}

	/**
	 * Returns the bitmap that contains the ink
	 *
	 * @return the bitmap
	 */
	public Bitmap getBitmap()
	{
		return mBitmap;
	}

	private IStroker.Stroking _getStroking(final String brush)
	{
		// Matches brush names against the enum names, ignoring case, so "polyline" gives POLYLINE;
		// a null or unknown name falls through to FELT_PEN.
		if (IStroker.Stroking.DYNAMIC_ENVELOPE.name().equalsIgnoreCase(brush))
		{
			return IStroker.Stroking.DYNAMIC_ENVELOPE;
		}
		if (IStroker.Stroking.QUAD_BEZIER.name().equalsIgnoreCase(brush))
		{
			return IStroker.Stroking.QUAD_BEZIER;
		}
		if (IStroker.Stroking.POLYLINE.name().equalsIgnoreCase(brush))
		{
			return IStroker.Stroking.POLYLINE;
		}
		if (IStroker.Stroking.FELT_PEN.name().equalsIgnoreCase(brush))
		{
			return IStroker.Stroking.FELT_PEN;
		}
		if (IStroker.Stroking.FOUNTAIN_PEN.name().equalsIgnoreCase(brush))
		{
			return IStroker.Stroking.FOUNTAIN_PEN;
		}
		if (IStroker.Stroking.CALLIGRAPHIC_QUILL.name().equalsIgnoreCase(brush))
		{
			return IStroker.Stroking.CALLIGRAPHIC_QUILL;
		}
		if (IStroker.Stroking.CALLIGRAPHIC_BRUSH.name().equalsIgnoreCase(brush))
		{
			return IStroker.Stroking.CALLIGRAPHIC_BRUSH;
		}
		if (IStroker.Stroking.QALAM.name().equalsIgnoreCase(brush))
		{
			return IStroker.Stroking.QALAM;
		}
		return DEFAULT_STROKER;
	}

	private void _preparePaint(final InkStyle style, final Paint paint, final boolean forText)
	{
		// Writes to the shared mAndroidStroker and to the given paint, so every draw call sets
		// them afresh before stroking.
		mAndroidStroker.setWidth(style.getWidth());
		final IStroker.Stroking stroking = _getStroking(style.getBrush());
		mAndroidStroker.setStroking(stroking);
		switch (stroking)
		{
			case DYNAMIC_ENVELOPE:
			case FELT_PEN:
			case FOUNTAIN_PEN:
			case CALLIGRAPHIC_QUILL:
			case CALLIGRAPHIC_BRUSH:
			case QALAM:
				// These six brushes get FILL; QUAD_BEZIER, POLYLINE and any other value get
				// STROKE, whose line width comes from setStrokeWidth below.
				paint.setStyle(Paint.Style.FILL);
				break;

			case QUAD_BEZIER:
			case POLYLINE:
			default:
				paint.setStyle(Paint.Style.STROKE);
				break;
		}

		if (forText)
		{
			paint.setTypeface(FontManager.getTypeface(style.getFontFamily(), style.getFontStyle()));
			paint.setTextSize(style.getFontSize());
		}
		paint.setStrokeWidth(style.getWidth());
		paint.setColor(style.getColor());
	}

	// ////////////////////////////////////////////////////////////////
	// private methods
	private void updateBitmap(final Extent extent)
	{
		// Checked once without the lock to return early, and again under mHolderLock because
		// release may run between the two checks.
		if (!canDraw())
		{
			if (DBG)
				Log.d(TAG, "draw extent cancelled");
			return;
		}

		if (DBG)
		{
			Log.d(TAG, "draw extent [" + extent.getXMin() + "," + extent.getYMin() + "," + extent.getXMax() + ","
					+ extent.getYMax() + "]");
		}

		final SurfaceHolder holder = mHolder.get();
		if (holder == null)
		{
			return;
		}

		synchronized (mHolderLock)
		{
			if (!canDraw())
			{
				if (DBG)
					Log.d(TAG, "draw extent cancelled");
				return;
			}

			// The canvas matrix is set before clipping, so the clip rectangle and the renderer's
			// drawing are both in the extent's coordinates, which the inverted zoom matrix maps to
			// bitmap pixels.
			mBitmapCanvas.setMatrix(mZoomMatrixInverted);
			// save() keeps the clip to this call; restore() below removes it, while the matrix set
			// above stays until the next call.
			mBitmapCanvas.save();
			mBitmapCanvas.clipRect(extent.getXMin(), extent.getYMin(), extent.getXMax(), extent.getYMax());
			// Clears only the clipped area, so the rest of the bitmap keeps what was drawn before
			// and only the dirty region is repainted.
			mBitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			// draw current layout group if any

			mRenderer.commitDraw(mRenderer.draw(extent, mBitmapCanvas));

			// draw current transient items if any
			mRenderer.drawTemporaries(extent, mBitmapCanvas);

			// draw capture if any
			mRenderer.drawCapture(extent, mBitmapCanvas);

			// The layout group, temporaries and capture are drawn in that order, so later layers
			// appear on top of earlier ones.
			mBitmapCanvas.restore();
		}
	}
}
