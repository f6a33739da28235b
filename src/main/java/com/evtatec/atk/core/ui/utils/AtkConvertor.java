package com.evtatec.atk.core.ui.utils;

import android.graphics.RectF;

import com.evtatec.atk.core.InvalidateType;
import com.evtatec.atk.core.Rectangle;

/** Conversions from engine types to Android ones. */
public abstract class AtkConvertor {
	public static RectF toRectF(Rectangle rectangle) {
		return new RectF(rectangle.getLeft(), rectangle.getTop(), rectangle.getRight(), rectangle.getBottom());
	}

	/** The renderer's invalidations name layer 0 for the layout's items; any other is temporary. */
	public static InvalidateType toInvalidateType(int invalidateType) {
		return invalidateType == 0 ? InvalidateType.DOCUMENT : InvalidateType.TEMPORARY;
	}
}
