package com.evtatec.atk.core.ui;

import com.evtatec.atk.core.Path;

/**
 * POLYLINE and QUAD_BEZIER give the line through the points, to be stroked; the other brushes give
 * its envelope, to be filled: a disc of the width at each point joined by quads along each segment.
 */
public class AndroidStroker implements IStroker {
	private float mWidth;
	private Stroking mStroking;

	public AndroidStroker(float width, Stroking stroking) {
		mWidth = width;
		mStroking = stroking;
	}

	public void setWidth(float width) {
		mWidth = width;
	}

	public void setStroking(Stroking stroking) {
		mStroking = stroking;
	}

	@Override
	public void stroke(Path path, android.graphics.Path output) {
		final int count = path.getPointCount();
		if (count == 0) {
			return;
		}
		if (mStroking == Stroking.POLYLINE || mStroking == Stroking.QUAD_BEZIER) {
			output.moveTo(path.getX(0), path.getY(0));
			for (int i = 1; i < count; i++) {
				if (mStroking == Stroking.QUAD_BEZIER && i + 1 < count) {
					// Each point is a control point; the curve passes through the midpoints between them.
					output.quadTo(path.getX(i), path.getY(i), (path.getX(i) + path.getX(i + 1)) / 2f, (path.getY(i) + path.getY(i + 1)) / 2f);
				} else {
					output.lineTo(path.getX(i), path.getY(i));
				}
			}
			return;
		}
		final float radius = mWidth / 2f;
		output.setFillType(android.graphics.Path.FillType.WINDING);
		for (int i = 0; i < count; i++) {
			final float x = path.getX(i);
			final float y = path.getY(i);
			// Counter-clockwise on screen, as the quads below wind, so that overlaps add up and leave no holes.
			output.addCircle(x, y, radius, android.graphics.Path.Direction.CCW);
			if (i + 1 < count) {
				final float dx = path.getX(i + 1) - x;
				final float dy = path.getY(i + 1) - y;
				final float length = (float) Math.hypot(dx, dy);
				if (length > 0f) {
					// The segment's normal, scaled to the radius.
					final float nx = -dy / length * radius;
					final float ny = dx / length * radius;
					output.moveTo(x + nx, y + ny);
					output.lineTo(path.getX(i + 1) + nx, path.getY(i + 1) + ny);
					output.lineTo(path.getX(i + 1) - nx, path.getY(i + 1) - ny);
					output.lineTo(x - nx, y - ny);
					output.close();
				}
			}
		}
	}
}
