package com.evtatec.atk.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

import com.evtatec.atk.EngineTestSupport;
import com.evtatec.atk.core.Document;
import com.evtatec.atk.core.Layout;
import com.evtatec.atk.core.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentRenderingViewTest
{
  @Test
  public void theRenderingThreadDrawsThePageOnTheSurface() throws Exception
  {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    EngineTestSupport.newEngineContext();
    final Page page = new Document(new File(activity.getCacheDir(), "page")).addPage();
    final Layout layout = page.getLayout();
    layout.addLayoutItem(layout.makeStroke(new float[] {10f, 90f}, new float[] {50f, 50f}, ""));

    // the display: a bitmap behind the holder, posted once the stroke's middle is drawn on it
    final Bitmap display = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    final CountDownLatch drawn = new CountDownLatch(1);
    final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
        new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) ->
        {
          if (method.getName().equals("lockCanvas"))
          {
            return new Canvas(display);
          }
          if (method.getName().equals("unlockCanvasAndPost") && display.getPixel(50, 50) != 0)
          {
            drawn.countDown();
          }
          return null;
        });

    final DocumentRenderingView view = new DocumentRenderingView(activity);
    view.setPage(page);
    view.surfaceCreated(holder);
    try
    {
      assertTrue(drawn.await(5, TimeUnit.SECONDS));
      assertEquals(Color.TRANSPARENT, display.getPixel(50, 20));
    }
    finally
    {
      view.surfaceDestroyed(holder);
    }
  }
}
