package com.evtatec.atk.core.ui;

import android.graphics.Canvas;

import com.evtatec.atk.core.Extent;

/**
 * The output RenderingThread hands the renderer: the canvas to draw on and the extent drawn. A
 * drawing that leaves the canvas saved sets needCanvasRestore, and RenderingThread restores it.
 */
public class CustomContext {
	public Canvas canvas;
	public Extent extent;
	public boolean needCanvasRestore;
}
