/*
 * Plots samples over the fixed x range MIN_X..MAX_X, scaling y so the view's height spans from the
 * lowest to the highest finite sample or 0. A non-finite sample breaks the curve into separate
 * pieces.
 */
package com.brivirel.calculator.source.version_old.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/** Draws the curve through y values taken at x = MIN_X, MIN_X + 1/STEPS_PER_UNIT, ..., MAX_X. */
public class GraphView extends View {
    static final int MIN_X = -10;
    static final int MAX_X = 10;
    static final int STEPS_PER_UNIT = 10;

    private final Paint curve = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axes = new Paint();
    private double[] ys = new double[0];

    public GraphView(Context context) {
        super(context);
        curve.setStyle(Paint.Style.STROKE);
        curve.setStrokeWidth(3);
        curve.setColor(Color.BLUE);
        axes.setColor(Color.GRAY);
    }

    void setValues(double[] ys) {
        this.ys = ys;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both start at 0, so the y range always includes 0 and the x axis stays within the view.
        double minY = 0;
        double maxY = 0;
        for (double y : ys) {
            if (Double.isFinite(y)) {
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
            }
        }
        float sx = getWidth() / (float) (MAX_X - MIN_X);
        // Example: samples from -2 to 8 on a 200 px view give sy = 20 and the x axis at y0 = 160;
        // when the range is empty, sy falls back to 1.
        float sy = maxY > minY ? (float) (getHeight() / (maxY - minY)) : 1;
        float y0 = (float) (maxY * sy);
        canvas.drawLine(0, y0, getWidth(), y0, axes);
        canvas.drawLine(-MIN_X * sx, 0, -MIN_X * sx, getHeight(), axes);
        Path path = new Path();
        boolean drawing = false;
        for (int i = 0; i < ys.length; i++) {
            if (!Double.isFinite(ys[i])) {
                drawing = false;
                continue;
            }
            // Sample i sits i/STEPS_PER_UNIT units from the left edge, so the last of 201 samples,
            // number 200, reaches the right edge.
            float px = i * sx / STEPS_PER_UNIT;
            float py = (float) ((maxY - ys[i]) * sy);
            if (drawing) {
                path.lineTo(px, py);
            } else {
                path.moveTo(px, py);
                drawing = true;
            }
        }
        canvas.drawPath(path, curve);
    }
}
