package com.evtatec.atk.core.ui;

import com.evtatec.atk.core.Extent;

/**
 * What a PageView hands the renderer's invalidations to.
 */
public interface IUpdatableRendering {
	/**
	 * Redraw everything visible.
	 */
	void invalidate(int invalidateType);

	/**
	 * Redraw the extent, which the receiver deletes.
	 */
	void invalidate(Extent extent, int invalidateType);
}
