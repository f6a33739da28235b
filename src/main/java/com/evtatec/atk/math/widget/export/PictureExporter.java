package com.evtatec.atk.math.widget.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/** Makes the picture of a part of the widget. */
public abstract class PictureExporter
{
  /**
   * A bitmap of the rectangle (view pixels) at the display's density: the root view's background,
   * if it has one, under the ink bitmap, which may be null.
   */
  public static Bitmap generateData(Context context, RectF rect, View rootView, Bitmap inkBitmap)
  {
    final int width = Math.max(1, Math.round(rect.width()));
    final int height = Math.max(1, Math.round(rect.height()));
    final Bitmap bitmap = Bitmap.createBitmap(context.getResources().getDisplayMetrics(), width, height, Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(bitmap);
    canvas.translate(-rect.left, -rect.top);
    final Drawable background = rootView.getBackground();
    if (background != null)
    {
      // The view draws its background at these bounds too: they are given back after the export.
      final Rect bounds = background.copyBounds();
      background.setBounds(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
      background.draw(canvas);
      background.setBounds(bounds);
    }
    if (inkBitmap != null && !inkBitmap.isRecycled())
    {
      canvas.drawBitmap(inkBitmap, 0f, 0f, null);
    }
    return bitmap;
  }
}
