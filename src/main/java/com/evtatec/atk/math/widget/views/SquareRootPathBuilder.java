package com.evtatec.atk.math.widget.views;

import android.graphics.Path;
import android.graphics.RectF;

/** The radical sign drawn as lines: a tick from the middle left, down to the bottom, up to the top, then the bar. */
public abstract class SquareRootPathBuilder
{
  /** rootX is where the sign starts; the bar runs to the right edge of the bounds. */
  public static Path getSquareRootPath(RectF bounds, float rootX)
  {
    final float width = bounds.right - rootX;
    final Path path = new Path();
    path.moveTo(rootX, bounds.centerY());
    path.lineTo(rootX + width * 0.15f, bounds.centerY() - bounds.height() * 0.05f);
    path.lineTo(rootX + width * 0.35f, bounds.bottom);
    path.lineTo(rootX + width * 0.6f, bounds.top);
    path.lineTo(bounds.right, bounds.top);
    return path;
  }
}
