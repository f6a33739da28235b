package com.evtatec.atk.geometry.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evtatec.atk.EngineTestSupport;
import com.evtatec.atk.core.CaptureInfo;
import com.evtatec.atk.core.Document;
import com.evtatec.atk.core.EngineError;
import com.evtatec.atk.geometry.widget.GeometryWidgetApi.Constraint;
import com.evtatec.atk.geometry.widget.GeometryWidgetApi.ConstraintBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeometryWidgetTest
{
  private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
  private final List<String> mEvents = new ArrayList<>();

  /** Records what each listener hears. */
  private final class Recorder implements GeometryWidgetApi.OnConfigureListener, GeometryWidgetApi.OnRecognitionListener,
      GeometryWidgetApi.OnUndoRedoListener, GeometryWidgetApi.OnPenListener
  {
    public void onConfigurationBegin(GeometryWidgetApi w) { mEvents.add("configure"); }
    public void onConfigurationEnd(GeometryWidgetApi w, boolean success) { mEvents.add("configured " + success); }
    public void onRecognitionBegin(GeometryWidgetApi w) { mEvents.add("recognition"); }
    public void onRecognitionEnd(GeometryWidgetApi w) { mEvents.add("recognized"); }
    public void onUndoRedoStateChanged(GeometryWidgetApi w) { mEvents.add((w.canUndo() ? "u" : "-") + (w.canRedo() ? "r" : "-")); }
    public void onPenDown(GeometryWidgetApi w, CaptureInfo info) { mEvents.add("down"); }
    public void onPenMove(GeometryWidgetApi w, CaptureInfo info) { mEvents.add("move"); }
    public void onPenUp(GeometryWidgetApi w, CaptureInfo info) { mEvents.add("up " + info.getX()); }
    public void onPenAbort(GeometryWidgetApi w) { mEvents.add("abort"); }
  }

  private static void idle()
  {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private GeometryWidget listenedWidget() throws Exception
  {
    final GeometryWidget widget = new GeometryWidget(mActivity);
    mActivity.setContentView(widget);
    EngineTestSupport.register(widget);
    final Recorder recorder = new Recorder();
    widget.setOnConfigureListener(recorder);
    widget.setOnRecognitionListener(recorder);
    widget.setOnUndoRedoListener(recorder);
    widget.setOnPenListener(recorder);
    return widget;
  }

  private GeometryWidget configuredWidget() throws Exception
  {
    final GeometryWidget widget = listenedWidget();
    widget.addSearchDir(mActivity.getFilesDir().getPath());
    widget.configure("geometry", "standard");
    idle();
    mEvents.clear();
    return widget;
  }

  /** Five points in view pixels, from (x, y) to (x + 100, y + 100). */
  private static List<CaptureInfo> stroke(float x, float y)
  {
    final List<CaptureInfo> points = new ArrayList<>();
    for (int i = 0; i < 5; i++)
    {
      final CaptureInfo info = new CaptureInfo();
      info.setX(x + 25f * i);
      info.setY(y + 25f * i);
      points.add(info);
    }
    return points;
  }

  @Test
  public void registerCertificateRefusesAnyCertificate()
  {
    final GeometryWidget widget = new GeometryWidget(mActivity);
    assertFalse(widget.registerCertificate(new byte[] {1, 2, 3}));
  }

  @Test
  public void configureReportsToTheListener() throws Exception
  {
    final GeometryWidget widget = listenedWidget();
    widget.addSearchDir(mActivity.getFilesDir().getPath());
    widget.configure("geometry", "standard");
    idle();
    assertEquals(Arrays.asList("configure", "configured true", "--"), mEvents);
    assertEquals("no error", widget.getErrorString());

    mEvents.clear();
    final GeometryWidget unconfigurable = listenedWidget();
    unconfigurable.configure("geometry", "standard");
    idle();
    assertEquals(Arrays.asList("configure", "configured false", "--"), mEvents);
    assertTrue(unconfigurable.getErrorString().contains("no search directory"));
  }

  @Test
  public void strokesAreKeptAndUndoneRedoneAndCleared() throws Exception
  {
    final GeometryWidget widget = configuredWidget();
    assertTrue(widget.isEmpty());
    widget.addStroke(stroke(50f, 50f));
    idle();
    // the program's own strokes do not echo to the pen listener
    assertEquals(Arrays.asList("u-", "recognition", "recognized"), mEvents);
    assertFalse(widget.isEmpty());

    mEvents.clear();
    widget.undo();
    idle();
    assertTrue(widget.isEmpty());
    widget.redo();
    idle();
    assertFalse(widget.isEmpty());
    widget.clear(true);
    idle();
    assertTrue(widget.isEmpty());
    assertEquals(Arrays.asList("-r", "u-", "u-"), mEvents);
  }

  @Test
  public void touchesReachThePenListener() throws Exception
  {
    final GeometryWidget widget = configuredWidget();
    final long time = SystemClock.uptimeMillis();
    widget.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50f, 50f, 0));
    widget.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 100f, 100f, 0));
    widget.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 150f, 150f, 0));
    idle();
    assertEquals(Arrays.asList("down", "move", "up 150.0", "u-", "recognition", "recognized"), mEvents);
    assertFalse(widget.isEmpty());
  }

  @Test
  public void constraintsAreEnabledByMask() throws Exception
  {
    final GeometryWidget widget = configuredWidget();
    assertEquals(15, widget.getEnabledConstraints(ConstraintBehavior.ImplicitDetection));
    widget.setEnabledConstraints(false, Constraint.LengthEquality.getValue(), ConstraintBehavior.ImplicitDetection);
    widget.setEnabledConstraints(true, Constraint.AngleEquality.getValue(), ConstraintBehavior.ExplicitDisplay);
    assertEquals(11, widget.getEnabledConstraints(ConstraintBehavior.ImplicitDetection));
    assertEquals(2, widget.getEnabledConstraints(ConstraintBehavior.ExplicitDisplay));
    assertEquals(0, widget.getEnabledConstraints(ConstraintBehavior.ExplicitDetection));
  }

  @Test
  public void inkStylesComeFromTheStyleSheet() throws Exception
  {
    final GeometryWidget widget = configuredWidget();
    assertTrue(widget.setInkColor("inkRed"));
    assertFalse(widget.setInkColor("inkPurple"));
    assertTrue(widget.setInkThickness("inkThick"));
    assertFalse(widget.setInkThickness("inkHuge"));
    widget.setInkDashed(true);
    widget.addStroke(stroke(50f, 50f));
    idle();

    // along the stroke, in the image's 10 pixel margin: red dashes and the gaps between them
    final Bitmap image = widget.getResultAsImage();
    final List<Integer> colors = new ArrayList<>();
    for (int i = 12; i < 108; i++)
    {
      colors.add(image.getPixel(i, i));
    }
    assertTrue(colors.contains(0xFFC62828));
    assertTrue(colors.contains(Color.TRANSPARENT));
  }

  @Test
  public void unserializeGivesBackTheStrokes() throws Exception
  {
    final GeometryWidget widget = configuredWidget();
    widget.addStroke(stroke(50f, 50f));
    widget.addStroke(stroke(200f, 80f));
    idle();
    final byte[] bytes = widget.serialize();

    final GeometryWidget copy = listenedWidget();
    assertTrue(copy.unserialize(bytes));
    idle();
    assertFalse(copy.isEmpty());
    assertTrue(widget.getResultAsImage().sameAs(copy.getResultAsImage()));
  }

  @Test
  public void aStrokeAlongAnAxisIsDrawn() throws Exception
  {
    final GeometryWidget widget = configuredWidget();
    widget.setInkColor("inkGreen");
    final List<CaptureInfo> points = new ArrayList<>();
    for (int i = 0; i < 6; i++)
    {
      final CaptureInfo info = new CaptureInfo();
      info.setX(200f + 20f * i);
      info.setY(80f);
      points.add(info);
    }
    widget.addStroke(points);
    idle();
    // the line, one unit wide, antialiased over the rows it crosses: one pixel of green in all
    final Bitmap image = widget.getResultAsImage();
    int alpha = 0;
    for (int y = 0; y < image.getHeight(); y++)
    {
      final int pixel = image.getPixel(image.getWidth() / 2, y);
      alpha += Color.alpha(pixel);
      assertTrue(Color.green(pixel) >= Color.red(pixel));
    }
    assertEquals(255, alpha, 16);
  }

  @Test
  public void resultAsImageShowsTheContent() throws Exception
  {
    final GeometryWidget widget = configuredWidget();
    assertNull(widget.getResultAsImage());

    widget.setInkThickness("inkThick");
    widget.addStroke(stroke(50f, 50f));
    idle();
    // the stroke's box, 100 pixels square and 3 more on each side for its width and edge, and a
    // margin of a tenth of it on each side
    final Bitmap image = widget.getResultAsImage();
    assertEquals(127, image.getWidth());
    assertEquals(127, image.getHeight());
    assertEquals(Color.TRANSPARENT, image.getPixel(100, 20));
  }

  @Test
  public void configureAfterReleaseKeepsTheListeners() throws Exception
  {
    final GeometryWidget widget = configuredWidget();
    widget.release();
    EngineTestSupport.register(widget);
    widget.addSearchDir(mActivity.getFilesDir().getPath());
    widget.configure("geometry", "standard");
    idle();
    final long time = SystemClock.uptimeMillis();
    widget.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50f, 50f, 0));
    widget.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 150f, 150f, 0));
    idle();
    assertEquals(Arrays.asList("configure", "configured true", "--", "down", "up 150.0", "u-", "recognition", "recognized"),
        mEvents);
  }

  @Test
  public void releaseDetachesEverything() throws Exception
  {
    final GeometryWidget widget = configuredWidget();
    widget.addStroke(stroke(50f, 50f));
    widget.release();
    idle();

    assertTrue(mEvents.isEmpty());
    assertEquals(0, widget.getChildCount());
    try
    {
      new Document(new File(mActivity.getCacheDir(), "after-release"));
      fail("the engine context outlived the widget");
    }
    catch (EngineError expected)
    {
      assertFalse(widget.registerCertificate(new byte[] {1}));
    }
  }
}
