package com.evtatec.atk.geometry.widget.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.evtatec.atk.geometry.widget.debug.Debug;

/**
 * Makes a bitmap of a part of a view, as the view draws itself.
 */
public abstract class PictureExporter
{

  private final static String TAG  = "PictureExporter";
  private final static boolean DBG = Debug.DBG_ENABLED;

  /**
   * @param context the context of the view
   * @param rect the part of the view to export, in view pixels
   * @param view the view to draw
   * @return a bitmap of at least one pixel each way, showing the view's content inside rect
   */
  public static Bitmap generateData(Context context, RectF rect, View view)
  {
    int width = Math.max(1, Math.round(rect.width()));
    int height = Math.max(1, Math.round(rect.height()));
    if (DBG)
    {
      Log.d(TAG, "export " + width + "x" + height + " at " + rect.left + "," + rect.top);
    }
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.translate(-rect.left, -rect.top);
    view.draw(canvas);
    return bitmap;
  }
}
