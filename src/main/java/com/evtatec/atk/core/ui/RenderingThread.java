/*
 * Runs a background thread that paints a document through a Renderer into two off-screen bitmaps,
 * one for document content and one for temporaries and capture, and then composites both onto a
 * SurfaceHolder's canvas. configure() freezes drawing, builds the inverse zoom matrix, swaps in
 * the new renderer and resumes drawing. invalidate() calls then grow a shared pending extent and
 * wake the loop. run() takes and resets that extent, redraws the bitmaps in updateBitmap(), posts
 * them to the surface, then waits on a condition for new work or a state change. mHolderLock keeps
 * release(), releaseRenderer() and resizing from freeing the bitmaps or renderer while a pass uses
 * them.
 */
package com.evtatec.atk.core.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;

import com.evtatec.atk.core.Extent;
import com.evtatec.atk.core.InvalidateType;
import com.evtatec.atk.core.Point;
import com.evtatec.atk.core.Renderer;
import com.evtatec.atk.core.ViewTransform;
import com.evtatec.atk.core.ui.utils.AtkConvertor;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class RenderingThread extends Thread implements IUpdatableRendering {
	private static final String TAG = "RenderingThread"; //$NON-NLS-1$
	private static final boolean DBG = false;

	/**
	 * Starts as STOPPED, so canDraw() is false until configure() or setState() moves it on; it is
	 * written under mStateLock but read by the loop without it.
	 */
	private DocumentRenderingView.State mState = DocumentRenderingView.State.STOPPED;

	private Canvas mTemporaryCanvas;
	private Bitmap mTemporaryBitmap;

	private Canvas mDocumentCanvas;
	private Bitmap mDocumentBitmap;

	private ViewTransform mViewTransform;
	private Renderer mRenderer;
	private PageView mPageView;
	/**
	 * Chooses which canvas updateBitmap() saves and restores; each invalidate call overwrites it,
	 * so the type of the latest call applies to the whole next pass.
	 */
	private InvalidateType mInvalidateType = InvalidateType.DOCUMENT;

	private final ReentrantLock mStateLock = new ReentrantLock();
	private final Condition mStateCondition = mStateLock.newCondition();
	private final Extent mDrawExtent = new Extent();
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Inverse of the zoom matrix from configure(), applied to both bitmap canvases at the start of
	 * every pass.
	 */
	private Matrix mZoomMatrixInverted = new Matrix();
	private final Object mBitmapsLock = new Object();
	private final Object mHolderLock = new Object();

	/**
	 * Weak, and cleared by release(), so the loop and updateBitmap() find no holder and skip
	 * posting once the view lets go of its surface.
	 */
	private final WeakReference<SurfaceHolder> mHolder;

	/**
	 * Locks the surface canvas once only to read its size; both bitmaps are created at that size,
	 * cleared, and the canvas is posted back unchanged.
	 */
	public RenderingThread(SurfaceHolder holder) {
		mHolder = new WeakReference<SurfaceHolder>(holder);
		Canvas canvas = holder.lockCanvas();
		mDocumentBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		mTemporaryBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		mDocumentCanvas = new Canvas(mDocumentBitmap);
		mTemporaryCanvas = new Canvas(mTemporaryBitmap);
		mDocumentCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		mTemporaryCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * False while stopped, before a renderer is installed, or after release() has dropped the
	 * canvases or recycled the bitmaps; the bitmap checks run under mBitmapsLock so a resize
	 * cannot be seen half done.
	 */
	private boolean canDraw() {
		if (mState == DocumentRenderingView.State.STOPPED) {
			return false;
		}
		if (mDocumentCanvas == null) {
			return false;
		}
		if (mTemporaryCanvas == null) {
			return false;
		}
		if (mRenderer == null) {
			return false;
		}
		synchronized (mBitmapsLock) {
			if (mDocumentBitmap == null) {
				return false;
			}
			if(mDocumentBitmap.isRecycled()){
				return false;
			}
			if (mTemporaryBitmap == null) {
				return false;
			}
			if (mTemporaryBitmap.isRecycled()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The signal wakes a waiting run loop, so STOPPED lets the thread end and DRAWING lets it
	 * resume.
	 */
	public void setState(DocumentRenderingView.State state) {
		mStateLock.lock();
		try {
			mState = state;
			mStateCondition.signal();
		} finally {
			mStateLock.unlock();
		}
	}

	/**
	 * Returns the installed renderer, or null when setView throws NullPointerException; then the
	 * new renderer is deleted and the state stays FROZEN. The matrix maps a point p to (p +
	 * offset) * scale: with offset (10, 20) and scale 2, (0, 0) becomes (20, 40), and the inverse
	 * maps (20, 40) back to (0, 0).
	 */
	public Renderer configure(ViewTransform viewTransform, Renderer renderer) {
		// FROZEN has no case in the loop's switch, so no pass draws while the transform and
		// renderer are being swapped.
		setState(DocumentRenderingView.State.FROZEN);
		mViewTransform = viewTransform;
		Point zoomOffset = mViewTransform.zoomOffset();
		Matrix zoomMatrix = new Matrix();
		zoomMatrix.postTranslate(zoomOffset.getX(), zoomOffset.getY());
		zoomMatrix.postScale(mViewTransform.scaleX(), mViewTransform.scaleY());
		zoomMatrix.invert(mZoomMatrixInverted = new Matrix());
		try {
			renderer.setView(mPageView = new PageView(this));
			// Clean up old renderer if still exists, under mHolderLock as in releaseRenderer()
			synchronized (mHolderLock) {
				if (mRenderer != null) {
					mRenderer.setView(null);
					mRenderer.delete();
				}
				mRenderer = renderer;
			}
		} catch (NullPointerException nullPointerException) {
			renderer.delete();
			return null;
		}
		setState(DocumentRenderingView.State.DRAWING);
		return mRenderer;
	}

	/**
	 * Recreates both bitmaps at the given size, keeping their previous content.
	 */
	public void updateCanvasSize(int width, int height) {
		// Content is copied at the top-left, so a smaller size crops it. The old bitmaps are
		// recycled under mBitmapsLock, so canDraw() never sees a half-replaced pair, and under
		// mHolderLock, so no pass draws with them meanwhile.
		synchronized (mHolderLock) {
			synchronized (mBitmapsLock) {
				Bitmap newDocumentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				mDocumentCanvas = new Canvas(newDocumentBitmap);
				if (mDocumentBitmap != null) {
					mDocumentCanvas.drawBitmap(mDocumentBitmap, 0f, 0f, mBitmapPaint);
					mDocumentBitmap.recycle();
					mDocumentBitmap = null;
				}
				mDocumentBitmap = newDocumentBitmap;

				Bitmap newTemporaryBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				mTemporaryCanvas = new Canvas(newTemporaryBitmap);
				if (mTemporaryBitmap != null) {
					mTemporaryCanvas.drawBitmap(mTemporaryBitmap, 0f, 0f, mBitmapPaint);
					mTemporaryBitmap.recycle();
					mTemporaryBitmap = null;
				}
				mTemporaryBitmap = newTemporaryBitmap;
			}
		}
	}

	public void releaseRenderer() {
		synchronized (mHolderLock) {
			if (mRenderer != null) {
				mRenderer.setView(null);
				mRenderer.delete();
				mRenderer = null;
			}
		}
	}

	public void release() {
		// Cleared first, so a pass that reads the holder after this point posts nothing.
		mHolder.clear();
		setState(DocumentRenderingView.State.STOPPED);
		// A pass under way holds mHolderLock; what it draws with is released once it ends.
		synchronized (mHolderLock) {
			mDocumentCanvas = null;
			mTemporaryCanvas = null;

			if (mDocumentBitmap != null) {
				mDocumentBitmap.recycle();
				mDocumentBitmap = null;
			}
			if (mTemporaryBitmap != null) {
				mTemporaryBitmap.recycle();
				mTemporaryBitmap = null;
			}

			mViewTransform = null;
			mDrawExtent.delete();
		}

	}

	public PageView getPageView() {
		return mPageView;
	}

	public ViewTransform getViewTransform() {
		return mViewTransform;
	}

	@Override
	public void run() {
		// Reused for every pass and deleted when the loop ends.
		Extent computedDrawExtent = new Extent();
		while (mState != DocumentRenderingView.State.STOPPED && !Thread.interrupted()) {
			// Update only if view size and renderer configuration are valid
			if (canDraw()) {
				SurfaceHolder holder = mHolder.get();
				switch (mState) {
					case DRAWING:
						synchronized (mDrawExtent) {
							// The pending extent is copied and then reset, both under its lock, so
							// extents added after this point are kept for the next pass rather
							// than lost.
							computedDrawExtent.set(mDrawExtent.getXMin(), mDrawExtent.getYMin(), mDrawExtent.getXMax(), mDrawExtent.getYMax());
							mDrawExtent.set(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
						}
						// With nothing pending the bitmaps are left as they are, but the surface
						// is still refreshed from them below.
						if (computedDrawExtent.getWidth() > 0f) {
							updateBitmap(computedDrawExtent);
							computedDrawExtent.set(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
						}
						if (holder != null) {
							// canDraw() is checked again under mHolderLock because release() may
							// have recycled the bitmaps since the check at the top of the loop.
							Canvas canvasSurface = holder.lockCanvas();
							try {
								synchronized (mHolderLock) {
									if (canvasSurface != null && canDraw()) {
										canvasSurface.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
										canvasSurface.drawBitmap(mDocumentBitmap, 0f, 0f, mBitmapPaint);
										// The temporary bitmap goes on top, so temporaries and
										// capture cover document content.
										canvasSurface.drawBitmap(mTemporaryBitmap, 0f, 0f, mBitmapPaint);
									}
								}
							} finally {
								if (canvasSurface != null) {
									holder.unlockCanvasAndPost(canvasSurface);
								}
							}
						}
						break;
					// Clears only the surface; the bitmaps keep their content for a later DRAWING
					// pass.
					case CLEARED:
						if (holder != null) {
							Canvas canvasSurface = holder.lockCanvas();
							// No canvas while the surface is not available, as in DRAWING
							if (canvasSurface != null) {
								try {
									canvasSurface.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
								} finally {
									holder.unlockCanvasAndPost(canvasSurface);
								}
							}
						}
						break;
				}
			}
			// A signal sent while a pass was running is not stored, so the loop skips waiting when
			// an extent is already pending and draws it at once.
			mStateLock.lock();
			try {
				// Wait unless drawing with a pending draw extent
				boolean needsWait = true;
				if (mState == DocumentRenderingView.State.DRAWING) {
					synchronized (mDrawExtent) {
						if (mDrawExtent.getWidth() > 0f) {
							needsWait = false;
						}
					}
				}
				// STOPPED and the interrupt flag are checked again under the lock, so a stop that
				// arrived during the pass does not leave the thread waiting with no further
				// signal.
				if (needsWait && mState != DocumentRenderingView.State.STOPPED && !Thread.currentThread().isInterrupted()) {
					mStateCondition.await();
				}
			} catch (InterruptedException e) {
				// kept for the loop's check, which ends the thread
				Thread.currentThread().interrupt();
			} finally {
				mStateLock.unlock();
			}
		}
		computedDrawExtent.delete();
	}

	public Bitmap getBitmap() {
		return mDocumentBitmap;
	}

	/**
	 * Clears both bitmaps, redraws the document over the full bitmap area, then draws temporaries
	 * and capture only within drawExtent. After each renderer call a requested restore is done,
	 * which keeps the canvas save stack balanced.
	 */
	private void updateBitmap(Extent drawExtent) {
		// Additionnal safety net
		if (!canDraw()) {
			return;
		}
		SurfaceHolder holder = mHolder.get();
		if (holder == null) {
			return;
		}
		synchronized (mHolderLock) {
			// Additionnal safety net
			if (!canDraw()) {
				return;
			}

			// This choice only affects which canvas is saved and restored and whose height sets
			// the rendering extent.
			Canvas drawCanvas = mInvalidateType == InvalidateType.DOCUMENT ? mDocumentCanvas : mTemporaryCanvas;
			mDocumentCanvas.setMatrix(mZoomMatrixInverted);
			mTemporaryCanvas.setMatrix(mZoomMatrixInverted);
			drawCanvas.save();
			mDocumentCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			mTemporaryCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			Extent renderingExtent = new Extent(0f, 0f, mDocumentCanvas.getWidth(), drawCanvas.getHeight());
			CustomContext renderingContext = new CustomContext();
			// 1. Draw graphics on document elements
			renderingContext.canvas = mDocumentCanvas;
			renderingContext.extent = renderingExtent;
			renderingContext.needCanvasRestore = false;
			// The result of draw() is handed straight to commitDraw().
			mRenderer.commitDraw(mRenderer.draw(renderingExtent, renderingContext));
			if (renderingContext.needCanvasRestore) {
				renderingContext.canvas.restore();
				renderingContext.needCanvasRestore = false;
			}
			// 2. Draw graphics on temporaries and capture
			renderingContext.canvas = mTemporaryCanvas;
			renderingContext.extent = drawExtent;
			mRenderer.drawTemporaries(drawExtent, renderingContext);
			if (renderingContext.needCanvasRestore) {
				renderingContext.canvas.restore();
				renderingContext.needCanvasRestore = false;
			}
			mRenderer.drawCapture(drawExtent, renderingContext);
			if (renderingContext.needCanvasRestore) {
				renderingContext.canvas.restore();
				renderingContext.needCanvasRestore = false;
			}
			drawCanvas.restore();
		}
	}

	public void setInvalidateType(InvalidateType invalidateType) {
		mInvalidateType = invalidateType;
	}

	/**
	 * Replaces any pending extent with the whole visible area, found by mapping the bitmap's
	 * bottom-right corner through the view transform's imap, rather than adding to it; the
	 * invalidate type is stored even when the method returns early.
	 */
	@Override
	public void invalidate(int invalidateType) {
		synchronized (mDrawExtent) {
			setInvalidateType(AtkConvertor.toInvalidateType(invalidateType));
			if (mDocumentBitmap == null) {
				return;
			}
			if (!canDraw()) {
				return;
			}
			Point documentVisibleBottomRight = mViewTransform.imap(mDocumentBitmap.getWidth(), mDocumentBitmap.getHeight());
			mDrawExtent.set(0f, 0f, documentVisibleBottomRight.getX(), documentVisibleBottomRight.getY());
		}
		// Only DRAWING is woken; in other states the extent stays pending until setState() wakes
		// the loop.
		if (mState == DocumentRenderingView.State.DRAWING) {
			mStateLock.lock();
			try {
				mStateCondition.signal();
			} finally {
				mStateLock.unlock();
			}
		}
	}

	/**
	 * Takes ownership of extent: it is deleted on every path except null, so callers must not use
	 * it afterwards.
	 */
	@Override
	public void invalidate(Extent extent, int invalidateType) {
		// Extent is deleted in this method.
		if (extent == null) {
			return;
		}
		if (!canDraw()) {
			extent.delete();
			return;
		}
		synchronized (mDrawExtent) {
			// Added to the pending extent, so several calls between passes are drawn together in
			// one pass.
			mDrawExtent.add(extent);
		}
		extent.delete();
		setInvalidateType(AtkConvertor.toInvalidateType(invalidateType));
		if (mState == DocumentRenderingView.State.DRAWING) {
			mStateLock.lock();
			try {
				mStateCondition.signal();
			} finally {
				mStateLock.unlock();
			}
		}
	}
}
