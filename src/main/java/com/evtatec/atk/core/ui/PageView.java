/*
 * Draws the ink engine's items onto the Android canvas in a CustomContext and passes invalidations
 * on to an IUpdatableRendering. Each draw method, drawSelection and groupChanged delete through
 * delete() the engine items, single InkStyle and Transform they receive before returning, so
 * callers must not use them afterwards. Strokes are filled as felt-pen envelopes through one
 * shared AndroidStroker, Path and Paint, so each drawing step first sets the paint's colour and
 * style and clears the path afterwards. Strings draw their first glyph stretched onto its box.
 */
package com.evtatec.atk.core.ui;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.evtatec.atk.core.Extent;
import com.evtatec.atk.core.Glyph;
import com.evtatec.atk.core.GuideData;
import com.evtatec.atk.core.IPageView;
import com.evtatec.atk.core.InkStroke;
import com.evtatec.atk.core.InkStyle;
import com.evtatec.atk.core.LayoutGroup;
import com.evtatec.atk.core.LayoutItemArc;
import com.evtatec.atk.core.LayoutItemDecoration;
import com.evtatec.atk.core.LayoutItemLine;
import com.evtatec.atk.core.LayoutItemObject;
import com.evtatec.atk.core.LayoutItemPoint;
import com.evtatec.atk.core.LayoutItemString;
import com.evtatec.atk.core.LayoutItemStroke;
import com.evtatec.atk.core.Parallelogram;
import com.evtatec.atk.core.Rectangle;
import com.evtatec.atk.core.Transform;
import com.evtatec.atk.core.ui.utils.AtkConvertor;

import java.util.List;

/**
 * The page view RenderingThread gives its renderer: it draws the items on the CustomContext's
 * canvas and hands the invalidations to the rendering.
 */
public class PageView implements IPageView<CustomContext> {
	private static final String TAG = "PageView";
	private static final boolean DBG = false;

	/**
	 * Receives the invalidations; it, not this class, deletes each Extent passed on.
	 */
	private final IUpdatableRendering mRendering;
	/**
	 * Its width is set from each stroke's style before use; FELT_PEN makes it output a fillable
	 * envelope of discs and quads rather than a line.
	 */
	private final AndroidStroker mStroker = new AndroidStroker(0f, IStroker.Stroking.FELT_PEN);
	/**
	 * Reused for every outline and reset after each draw, so each outline starts from an empty
	 * path.
	 */
	private final Path mPath = new Path();
	/**
	 * Shared by all drawing; each user sets colour and style first because the previous draw
	 * leaves its own settings, including a typeface from _drawGlyph.
	 */
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageView(IUpdatableRendering rendering) {
		mRendering = rendering;
	}

	@Override
	public void invalidate(int layoutGroupId) {
		mRendering.invalidate(layoutGroupId);
	}

	@Override
	public void invalidate(Extent extent, int layoutGroupId) {
		// Ownership of the extent passes to the rendering here.
		mRendering.invalidate(extent, layoutGroupId);
	}

	@Override
	public void draw(int color, CustomContext output) {
		output.canvas.drawColor(color);
	}

	@Override
	public void draw(InkStroke inkStroke, InkStyle style, int[] tags, CustomContext output, Transform transform) {
		// The path is taken before the stroke is deleted; _drawPath deletes the path itself.
		_drawPath(inkStroke.getPath(), style, output);
		inkStroke.delete();
		_delete(style, transform);
	}

	@Override
	public void draw(LayoutItemStroke layoutItemStroke, InkStyle style, int[] tags, CustomContext output,
			Transform transform) {
		_drawPath(layoutItemStroke.getPath(), style, output);
		layoutItemStroke.delete();
		_delete(style, transform);
	}

	@Override
	public void draw(LayoutItemLine layoutItemLine, InkStyle style, int[] tags, CustomContext output,
			Transform transform) {
		layoutItemLine.delete();
		_delete(style, transform);
	}

	@Override
	public void draw(LayoutItemArc layoutItemArc, InkStyle style, int[] tags, CustomContext output,
			Transform transform) {
		layoutItemArc.delete();
		_delete(style, transform);
	}

	@Override
	public void draw(LayoutItemPoint layoutItemPoint, InkStyle style, int[] tags, CustomContext output,
			Transform transform) {
		layoutItemPoint.delete();
		_delete(style, transform);
	}

	@Override
	public void draw(LayoutItemString layoutItemString, List<Glyph> glyphs, List<InkStyle> glyphStyles, int[] tags,
			CustomContext output, Transform transform) {
		// The finally block deletes the item, its glyph list and the transform even when drawing
		// throws.
		try {
			// Only the first glyph with the first style is drawn.
			if (layoutItemString.getGlyphCount() != 0 && layoutItemString.getStyleCount() != 0) {
				// _drawGlyph deletes this glyph and this style itself.
				_drawGlyph(layoutItemString.getGlyphAt(0), layoutItemString.getStyleAt(0), output);
			} else {
				Log.e(TAG, "Failed to draw LayoutItemString because of inconsistency of parameters");
			}
		} finally {
			layoutItemString.delete();
			if (glyphs != null) {
				for (Glyph glyph : glyphs) {
					glyph.delete();
				}
			}
			_delete(null, transform);
		}
	}

	@Override
	public void draw(LayoutItemObject layoutItemObject, String type, String attrs, Rectangle rect,
			Transform transform, CustomContext output) {
		layoutItemObject.delete();
		if (rect != null) {
			rect.delete();
		}
		_delete(null, transform);
	}

	@Override
	public void draw(Rectangle rect, InkStyle style, int[] tags, CustomContext output) {
		mPaint.setColor(style.getColor());
		mPaint.setStyle(Paint.Style.FILL);
		output.canvas.drawRect(AtkConvertor.toRectF(rect), mPaint);
		rect.delete();
		_delete(style, null);
	}

	@Override
	public void draw(GuideData guideData, InkStyle style, CustomContext output) {
		guideData.delete();
		_delete(style, null);
	}

	@Override
	public void draw(LayoutItemDecoration decoration, InkStyle style, int[] tags, CustomContext output,
			Transform transform) {
		decoration.delete();
		_delete(style, transform);
	}

	@Override
	public void drawSelection(com.evtatec.atk.core.Path path, CustomContext output) {
		if (path != null) {
			path.delete();
		}
	}

	@Override
	public void groupChanged(LayoutGroup layoutGroup, CustomContext output) {
		layoutGroup.delete();
	}

	/**
	 * Fills the stroke's felt-pen outline with the style's colour.
	 */
	private void _drawPath(com.evtatec.atk.core.Path path, InkStyle style, CustomContext output) {
		mPaint.setColor(style.getColor());
		mPaint.setStyle(Paint.Style.FILL);
		// The stroker is shared, so its width is set from this style before every stroke; a width
		// of 6 gives discs of radius 3.
		mStroker.setWidth(style.getWidth());
		mStroker.stroke(path, mPath);
		output.canvas.drawPath(mPath, mPaint);
		mPath.reset();
		path.delete();
	}

	/**
	 * Fills the label's outline in the style's font and colour, stretched onto the glyph's box: (x, y)
	 * to (x + ux, y + vy).
	 */
	private void _drawGlyph(Glyph glyph, InkStyle style, CustomContext output) {
		Parallelogram box = glyph.getParallelogram();
		// Only ux and vy are used, giving an axis-aligned box: x = 10, y = 20, ux = 30, vy = 40
		// gives RectF(10, 20, 40, 60).
		RectF bounds = new RectF(box.getX(), box.getY(), box.getX() + box.getUx(), box.getY() + box.getVy());
		box.delete();
		String label = glyph.getLabel();
		// Only the exact string "italic" selects italic; anything else, null included, is normal.
		int fontStyle = "italic".equals(style.getFontStyle()) ? Typeface.ITALIC : Typeface.NORMAL;
		mPaint.setTypeface(Typeface.create(style.getFontFamily(), fontStyle));
		mPaint.setTextSize(style.getFontSize());
		mPaint.setColor(style.getColor());
		mPaint.setStyle(Paint.Style.FILL);
		// The text is laid out at the origin with its baseline at y = 0, so its outline sits
		// mostly above 0; the next steps measure it and move it.
		mPaint.getTextPath(label, 0, label.length(), 0f, 0f, mPath);
		RectF textBounds = new RectF();
		mPath.computeBounds(textBounds, true);
		Matrix matrix = new Matrix();
		// FILL scales x and y independently, so the label fills the box exactly even when that
		// changes its proportions.
		matrix.setRectToRect(textBounds, bounds, Matrix.ScaleToFit.FILL);
		mPath.transform(matrix);
		output.canvas.drawPath(mPath, mPaint);
		mPath.reset();
		glyph.delete();
		style.delete();
	}

	private void _delete(InkStyle style, Transform transform) {
		if (style != null) {
			style.delete();
		}
		if (transform != null) {
			transform.delete();
		}
	}
}
