package com.evtatec.atk.core.ui;

import android.graphics.Paint;
import android.graphics.Path;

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
import com.evtatec.atk.core.Rectangle;
import com.evtatec.atk.core.Transform;
import com.evtatec.atk.core.ui.utils.AtkConvertor;

import java.util.List;

/**
 * The page view RenderingThread gives its renderer: it draws the items on the CustomContext's
 * canvas and hands the invalidations to the rendering.
 */
public class PageView implements IPageView<CustomContext>
{
	private static final String TAG = "PageView";
	private static final boolean DBG = false;

	private final IUpdatableRendering mRendering;
	private final AndroidStroker mStroker = new AndroidStroker(0f, IStroker.Stroking.FELT_PEN);
	private final Path mPath = new Path();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageView(IUpdatableRendering rendering)
	{
		mRendering = rendering;
	}

	@Override
	public void invalidate(int layoutGroupId)
	{
		mRendering.invalidate(layoutGroupId);
	}

	@Override
	public void invalidate(Extent extent, int layoutGroupId)
	{
		mRendering.invalidate(extent, layoutGroupId);
	}

	@Override
	public void draw(int color, CustomContext output)
	{
		output.canvas.drawColor(color);
	}

	@Override
	public void draw(InkStroke inkStroke, InkStyle style, int[] tags, CustomContext output, Transform transform)
	{
		_drawPath(inkStroke.getPath(), style, output);
		inkStroke.delete();
		_delete(style, transform);
	}

	@Override
	public void draw(LayoutItemStroke layoutItemStroke, InkStyle style, int[] tags, CustomContext output,
			Transform transform)
	{
		_drawPath(layoutItemStroke.getPath(), style, output);
		layoutItemStroke.delete();
		_delete(style, transform);
	}

	@Override
	public void draw(LayoutItemLine layoutItemLine, InkStyle style, int[] tags, CustomContext output,
			Transform transform)
	{
		layoutItemLine.delete();
		_delete(style, transform);
	}

	@Override
	public void draw(LayoutItemArc layoutItemArc, InkStyle style, int[] tags, CustomContext output,
			Transform transform)
	{
		layoutItemArc.delete();
		_delete(style, transform);
	}

	@Override
	public void draw(LayoutItemPoint layoutItemPoint, InkStyle style, int[] tags, CustomContext output,
			Transform transform)
	{
		layoutItemPoint.delete();
		_delete(style, transform);
	}

	@Override
	public void draw(LayoutItemString layoutItemString, List<Glyph> glyphs, List<InkStyle> glyphStyles, int[] tags,
			CustomContext output, Transform transform)
	{
		layoutItemString.delete();
		if (glyphs != null)
		{
			for (Glyph glyph : glyphs)
			{
				glyph.delete();
			}
		}
		_delete(null, transform);
	}

	@Override
	public void draw(LayoutItemObject layoutItemObject, String type, String attrs, Rectangle rect,
			Transform transform, CustomContext output)
	{
		layoutItemObject.delete();
		if (rect != null)
		{
			rect.delete();
		}
		_delete(null, transform);
	}

	@Override
	public void draw(Rectangle rect, InkStyle style, int[] tags, CustomContext output)
	{
		mPaint.setColor(style.getColor());
		mPaint.setStyle(Paint.Style.FILL);
		output.canvas.drawRect(AtkConvertor.toRectF(rect), mPaint);
		rect.delete();
		_delete(style, null);
	}

	@Override
	public void draw(GuideData guideData, InkStyle style, CustomContext output)
	{
		guideData.delete();
		_delete(style, null);
	}

	@Override
	public void draw(LayoutItemDecoration decoration, InkStyle style, int[] tags, CustomContext output,
			Transform transform)
	{
		decoration.delete();
		_delete(style, transform);
	}

	@Override
	public void drawSelection(com.evtatec.atk.core.Path path, CustomContext output)
	{
		if (path != null)
		{
			path.delete();
		}
	}

	@Override
	public void groupChanged(LayoutGroup layoutGroup, CustomContext output)
	{
		layoutGroup.delete();
	}

	/**
	 * Fills the stroke's felt-pen outline with the style's colour.
	 */
	private void _drawPath(com.evtatec.atk.core.Path path, InkStyle style, CustomContext output)
	{
		mPaint.setColor(style.getColor());
		mPaint.setStyle(Paint.Style.FILL);
		mStroker.setWidth(style.getWidth());
		mStroker.stroke(path, mPath);
		output.canvas.drawPath(mPath, mPaint);
		mPath.reset();
		path.delete();
	}

	private void _delete(InkStyle style, Transform transform)
	{
		if (style != null)
		{
			style.delete();
		}
		if (transform != null)
		{
			transform.delete();
		}
	}
}
