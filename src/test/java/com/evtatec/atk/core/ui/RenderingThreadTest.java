package com.evtatec.atk.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.evtatec.atk.EngineTestSupport;
import com.evtatec.atk.core.Layout;
import com.evtatec.atk.core.LayoutItem;
import com.evtatec.atk.core.Parallelogram;
import com.evtatec.atk.core.Renderer;
import com.evtatec.atk.core.ViewTransform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderingThreadTest
{
  private final Bitmap display = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);

  @Test
  public void aStrokeAddedWhileShownIsDrawnAndPosted() throws Exception
  {
    final Layout layout = EngineTestSupport.newLayout();
    assertTrue(drawnAndPosted(layout, layout.makeStroke(new float[] {100f, 100f}, new float[] {10f, 190f}, ""),
        new Rect(100, 100, 101, 101)));
    assertEquals(Color.TRANSPARENT, display.getPixel(20, 100));
  }

  @Test
  public void aTypedGlyphAddedWhileShownIsDrawnInItsBox() throws Exception
  {
    final Layout layout = EngineTestSupport.newLayout();
    final Parallelogram box = new Parallelogram();
    box.setX(120f);
    box.setY(120f);
    box.setUx(40f);
    box.setUy(60f);
    assertTrue(drawnAndPosted(layout, layout.makeString(layout.createGlyphsFromLabel(Collections.singletonList(box), "7").get(0), ""),
        new Rect(120, 120, 160, 180)));
    assertEquals(Color.TRANSPARENT, display.getPixel(60, 60));
  }

  @Test
  public void resizeConfigureAndReleaseWaitForThePassUnderWay() throws Exception
  {
    final Semaphore drawing = new Semaphore(0);
    final AtomicReference<CountDownLatch> gate = new AtomicReference<>();
    // a pass stops in its surface draw while the gate is set
    final Canvas surface = new Canvas(display)
    {
      @Override
      public void drawColor(int color, PorterDuff.Mode mode)
      {
        final CountDownLatch closed = gate.get();
        if (closed != null)
        {
          drawing.release();
          try
          {
            closed.await();
          }
          catch (InterruptedException e)
          {
            throw new AssertionError(e);
          }
        }
        super.drawColor(color, mode);
      }
    };
    final Layout layout = EngineTestSupport.newLayout();
    final RenderingThread thread = new RenderingThread(holderOf(Stream.generate(() -> surface).iterator()));
    thread.configure(new ViewTransform(160f, 160f), new Renderer(layout));
    thread.start();
    for (Runnable change : new Runnable[] {() -> thread.updateCanvasSize(100, 100),
        () -> thread.configure(new ViewTransform(160f, 160f), new Renderer(layout)), thread::release})
    {
      gate.set(new CountDownLatch(1));
      thread.invalidate(0);
      assertTrue(drawing.tryAcquire(5, TimeUnit.SECONDS));
      final Thread changing = new Thread(change);
      changing.start();
      changing.join(300);
      assertTrue(changing.isAlive());
      gate.getAndSet(null).countDown();
      changing.join(5000);
    }
    thread.join(5000);
    assertFalse(thread.isAlive());
  }

  @Test
  public void clearingWithoutASurfaceKeepsTheThreadWaiting() throws Exception
  {
    final RenderingThread thread = new RenderingThread(holderOf(Collections.singleton(new Canvas(display)).iterator()));
    thread.configure(new ViewTransform(160f, 160f), new Renderer(EngineTestSupport.newLayout()));
    thread.setState(DocumentRenderingView.State.CLEARED);
    thread.start();
    thread.join(500);
    assertTrue(thread.isAlive());
    thread.release();
    thread.join(5000);
  }

  /** A holder whose lockCanvas gives the next of these canvases, then null as without a surface. */
  private static SurfaceHolder holderOf(Iterator<Canvas> canvases)
  {
    return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
        (proxy, method, args) -> method.getName().equals("lockCanvas") && canvases.hasNext() ? canvases.next() : null);
  }

  /**
   * Runs a RenderingThread on the layout as a view would and adds the item while it is shown, until
   * a post shows a drawn pixel in the region; false if none within 5 s.
   */
  private boolean drawnAndPosted(Layout layout, LayoutItem item, Rect region) throws Exception
  {
    final CountDownLatch posted = new CountDownLatch(1);
    // Robolectric's FakeSurfaceHolder gives a null canvas, so this holder's surface is the display bitmap.
    final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
        new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) ->
        {
          if (method.getName().equals("lockCanvas"))
          {
            return new Canvas(display);
          }
          if (method.getName().equals("unlockCanvasAndPost") && drawnIn(region))
          {
            posted.countDown();
          }
          return null;
        });
    final RenderingThread thread = new RenderingThread(holder);
    thread.configure(new ViewTransform(160f, 160f), new Renderer(layout));
    thread.start();
    // the layout's change reaches the thread as invalidate(extent, ...) through the renderer's page view
    layout.addLayoutItem(item);
    try
    {
      return posted.await(5, TimeUnit.SECONDS);
    }
    finally
    {
      thread.releaseRenderer();
      thread.release();
      thread.join();
    }
  }

  private boolean drawnIn(Rect region)
  {
    for (int x = region.left; x < region.right; x++)
    {
      for (int y = region.top; y < region.bottom; y++)
      {
        if (display.getPixel(x, y) != Color.TRANSPARENT)
        {
          return true;
        }
      }
    }
    return false;
  }
}
