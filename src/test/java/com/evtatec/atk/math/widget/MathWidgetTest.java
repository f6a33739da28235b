/*
 * Robolectric tests, run with native graphics, drive MathWidget through its public API inside a
 * real activity and check what it reports back: configuration events, recognized output as text,
 * LaTeX, MathML and symbols, solving under different settings, undo and redo, serialization, image
 * export, pen strokes, the gesture mask, release, and its rendering thread. Most tests start from
 * configuredWidget, which attaches and registers a widget and then configures it against the app's
 * files directory. Each call whose outcome is checked is followed by idling the main looper, so
 * work the widget posts there has run first. Listeners append to the shared mEvents list, and the
 * test compares it as an ordered sequence.
 */
package com.evtatec.atk.math.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.evtatec.atk.EngineTestSupport;
import com.evtatec.atk.core.CaptureInfo;
import com.evtatec.atk.core.GestureContext;
import com.evtatec.atk.core.GestureType;
import com.evtatec.atk.core.ViewTransform;
import com.evtatec.atk.math.widget.utils.RenderingRunnable;
import com.evtatec.atk.math.widget.views.InkView;
import com.evtatec.atk.math.widget.views.MathView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MathWidgetTest
{
  /**
   * JUnit 4 makes a new test-class instance for every test, so each test gets its own activity and
   * an empty event list.
   */
  private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
  private final List<String> mEvents = new ArrayList<>();

  /**
   * Runs every task now due on Robolectric's paused main looper.
   */
  private static void idle()
  {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Past the 750 ms the widget waits before solving again after a setting changed. */
  private static void idleForDelayedSolve()
  {
    // Moves the looper clock on by a second, running every delayed task that falls due in that
    // time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  /**
   * setContentView places the widget in the activity's window, which getResultAsImage later relies
   * on through the root view's background.
   */
  private MathWidget newWidget() throws Exception
  {
    final MathWidget widget = new MathWidget(mActivity);
    mActivity.setContentView(widget);
    EngineTestSupport.register(widget);
    return widget;
  }

  /**
   * The search directory must be added before configure, or configuration ends with success false,
   * as the configure test shows.
   */
  private MathWidget configuredWidget() throws Exception
  {
    final MathWidget widget = newWidget();
    widget.addSearchDir(mActivity.getFilesDir().getPath());
    widget.configure("math", "standard");
    idle();
    return widget;
  }

  /** Each label in a box of 40 by 60 pixels per character, left to right. */
  private static List<MathWidgetApi.Symbol> symbols(String... labels)
  {
    // Boxes start at x 20 and are separated by a 10-pixel gap; "2", "+" gives 20..60 and 70..110,
    // while "123" gives one box 20..140.
    final List<MathWidgetApi.Symbol> symbols = new ArrayList<>();
    float x = 20f;
    for (String label : labels)
    {
      // The boxes are all 100..160 vertically, so a merged content box is 60 pixels high.
      symbols.add(new MathWidgetApi.Symbol(label, new RectF(x, 100f, x + 40f * label.length(), 160f), false));
      x += 40f * label.length() + 10f;
    }
    return symbols;
  }

  private static void type(MathWidget widget, String... labels)
  {
    // All the labels are added in a single call, and idling afterwards lets the results reach the
    // widget's getters.
    widget.addSymbols(symbols(labels), true);
    idle();
  }

  private static CaptureInfo point(float x, float y)
  {
    // Only X and Y are set, so pressure and time keep their zero defaults.
    final CaptureInfo info = new CaptureInfo();
    info.setX(x);
    info.setY(y);
    return info;
  }

  @Test
  public void registerCertificateRefusesAnyCertificate()
  {
    // This widget never goes through EngineTestSupport.register, so adding a symbol after the
    // refused certificate leaves it empty.
    final MathWidget widget = new MathWidget(mActivity);
    assertFalse(widget.registerCertificate(new byte[] {1, 2, 3}));
    widget.addSymbols(symbols("2"), true);
    assertTrue(widget.isEmpty());
  }

  @Test
  public void configureReportsBeginAndEndOrTheMissingSearchDir() throws Exception
  {
    final MathWidgetApi.OnConfigureListener listener = new MathWidgetApi.OnConfigureListener()
    {
      @Override
      public void onConfigurationBegin(MathWidgetApi widget)
      {
        mEvents.add("begin");
      }

      @Override
      public void onConfigurationEnd(MathWidgetApi widget, boolean success)
      {
        mEvents.add("end " + success);
      }
    };
    // One listener serves both widgets, so mEvents is cleared between the two runs.
    final MathWidget widget = newWidget();
    widget.setOnConfigureListener(listener);
    widget.addSearchDir(mActivity.getFilesDir().getPath());
    widget.configure("math", "standard");
    idle();
    assertEquals(Arrays.asList("begin", "end true"), mEvents);
    assertNull(widget.getErrorString());

    mEvents.clear();
    // No search directory is added here, so configuration begins but ends with success false and
    // an error string.
    final MathWidget unconfigurable = newWidget();
    unconfigurable.setOnConfigureListener(listener);
    unconfigurable.configure("math", "standard");
    idle();
    assertEquals(Arrays.asList("begin", "end false"), mEvents);
    assertTrue(unconfigurable.getErrorString().contains("no search directory"));
  }

  @Test
  public void addSymbolsGivesTextLatexMathmlAndSymbols() throws Exception
  {
    final MathWidget widget = configuredWidget();
    type(widget, "2", "+", "3", "=");

    assertEquals("2+3=", widget.getResultAsText());
    assertEquals("2+3=", widget.getResultAsLaTeX());
    assertEquals("<math xmlns='http://www.w3.org/1998/Math/MathML'><mn>2</mn><mo>+</mo><mn>3</mn><mo>=</mo></math>", widget.getResultAsMathML());
    final List<MathWidgetApi.Symbol> result = widget.getResultAsSymbolList();
    assertEquals(4, result.size());
    // Single-character boxes step by 50, so for i = 2 the expected box is 120..160.
    for (int i = 0; i < 4; i++)
    {
      assertEquals("2+3=".substring(i, i + 1), result.get(i).label);
      assertEquals(20f + 50f * i, result.get(i).boundingBox.left, 0.01f);
      assertEquals(60f + 50f * i, result.get(i).boundingBox.right, 0.01f);
    }

    try
    {
      // This box has zero width (left and right are both 300), and rejecting it must leave the
      // earlier content unchanged.
      widget.addSymbol(new MathWidgetApi.Symbol("4", new RectF(300f, 100f, 300f, 160f), false), true);
      fail("a symbol without width was added");
    }
    catch (IllegalArgumentException expected)
    {
      assertEquals("2+3=", widget.getResultAsText());
    }
  }

  @Test
  public void aLabelOfSeveralCharactersStaysInItsBox() throws Exception
  {
    final MathWidget widget = configuredWidget();
    // One three-character label in the box 20..140 comes back as three symbols, each after the
    // previous one and all inside that box.
    type(widget, "123");
    final List<MathWidgetApi.Symbol> result = widget.getResultAsSymbolList();
    assertEquals(3, result.size());
    assertEquals(20f, result.get(0).boundingBox.left, 0.01f);
    assertTrue(result.get(1).boundingBox.left >= result.get(0).boundingBox.right);
    assertTrue(result.get(2).boundingBox.right <= 140f);
  }

  @Test
  public void solveWritesTheResult() throws Exception
  {
    final MathWidget widget = configuredWidget();
    type(widget, "2", "+", "3", "=");
    widget.solve();
    idle();
    // The answer is appended to the expression, and the symbol list grows from 4 to 5, so "5" is
    // one symbol.
    assertEquals("2+3=5", widget.getResultAsText());
    assertEquals(5, widget.getResultAsSymbolList().size());
  }

  @Test
  public void solveFollowsDecimalsRoundingAndAngleUnit() throws Exception
  {
    final MathWidget widget = configuredWidget();
    widget.setOnSolvingListener(new MathWidgetApi.OnSolvingListener()
    {
      @Override
      public void onUsingAngleUnitChanged(MathWidgetApi w, boolean used)
      {
        mEvents.add("angle unit used " + used);
      }
    });
    // The whole expression is typed as one label, 160 pixels wide.
    type(widget, "2/3=");
    widget.solve();
    idle();
    // With the default settings 2/3 is cut to three decimals, 0.666; two decimals gives 0.66, and
    // switching to ROUNDING turns that into 0.67.
    assertEquals("2/3=0.666", widget.getResultAsText());
    widget.setDecimalsCount(2);
    // Setting changes are solved only after a delay, so the looper is idled past it instead of
    // just running due tasks.
    idleForDelayedSolve();
    assertEquals("2/3=0.66", widget.getResultAsText());
    widget.setRoundingMode(MathWidgetApi.RoundingMode.ROUNDING);
    idleForDelayedSolve();
    assertEquals("2/3=0.67", widget.getResultAsText());

    // The decimal and rounding settings stay in effect after the clear.
    widget.clear(false);
    idleForDelayedSolve();
    type(widget, "sin(30)=");
    widget.solve();
    idle();
    assertEquals("sin(30)=0.5", widget.getResultAsText());
    // Only one angle-unit event arrives, and it comes with the sine expression.
    assertEquals(Arrays.asList("angle unit used true"), mEvents);
    widget.setAngleUnit(MathWidgetApi.AngleUnit.RADIAN);
    idleForDelayedSolve();
    // 30 radians has a sine of about -0.988, which rounds to -0.99 with two decimals.
    assertEquals("sin(30)=-0.99", widget.getResultAsText());
  }

  @Test
  public void undoRedoAndClear() throws Exception
  {
    final MathWidget widget = configuredWidget();
    widget.setOnUndoRedoListener(new MathWidgetApi.OnUndoRedoListener()
    {
      @Override
      public void onUndoRedoStateChanged(MathWidgetApi w)
      {
        // Each event records which of undo and redo are then possible.
        mEvents.add((w.canUndo() ? "undo " : "") + (w.canRedo() ? "redo" : ""));
      }
    });
    type(widget, "2", "+", "3", "=");
    assertTrue(widget.canUndo());

    widget.undo();
    idle();
    assertTrue(widget.isEmpty());
    widget.redo();
    idle();
    assertFalse(widget.isEmpty());
    // Typing, undoing and redoing each give one event: typing makes undo possible, undoing leaves
    // only redo, and redoing brings undo back.
    assertEquals(Arrays.asList("undo ", "redo", "undo "), mEvents);

    widget.clear(false);
    idle();
    assertTrue(widget.isEmpty());
    assertEquals("", widget.getResultAsText());
    // clear(false) also leaves nothing to undo.
    assertFalse(widget.canUndo());
  }

  @Test
  public void unserializeGivesTheSerializedContent() throws Exception
  {
    final MathWidget widget = configuredWidget();
    type(widget, "2", "+", "3", "=");
    final byte[] bytes = widget.serialize();

    // The copy is registered but not configured, yet it restores the expression from the bytes
    // alone.
    final MathWidget copy = newWidget();
    assertTrue(copy.unserialize(bytes));
    assertEquals("2+3=", copy.getResultAsText());
    assertFalse(copy.isEmpty());
  }

  @Test
  public void resultAsImageCropsTheContent() throws Exception
  {
    final MathWidget widget = configuredWidget();
    // With no content there is no image.
    assertNull(widget.getResultAsImage());

    type(widget, "2", "+", "3");
    final RectF content = new RectF(widget.getResultAsSymbolList().get(0).boundingBox);
    for (MathWidgetApi.Symbol symbol : widget.getResultAsSymbolList())
    {
      content.union(symbol.boundingBox);
    }
    // a margin of a tenth of the shorter side on each side
    final float margin = 0.1f * Math.min(content.width(), content.height());
    // the window's background, drawn under the picture, keeps the bounds the window gave it
    final Drawable background = widget.getRootView().getBackground();
    final Rect bounds = background.copyBounds();
    final Bitmap image = widget.getResultAsImage();
    assertNotNull(image);
    assertEquals(Math.round(content.width() + 2 * margin), image.getWidth());
    assertEquals(Math.round(content.height() + 2 * margin), image.getHeight());
    assertEquals(bounds, background.getBounds());
  }

  @Test
  public void strokesReachThePenListener() throws Exception
  {
    final MathWidget widget = configuredWidget();
    widget.setOnPenListener(new MathWidgetApi.OnPenListener()
    {
      @Override
      public void onPenDown(MathWidgetApi w, CaptureInfo info)
      {
        mEvents.add("down " + info.getX());
      }

      @Override
      public void onPenMove(MathWidgetApi w, CaptureInfo info)
      {
        mEvents.add("move " + info.getX());
      }

      @Override
      public void onPenUp(MathWidgetApi w, CaptureInfo info)
      {
        mEvents.add("up " + info.getX());
      }

      @Override
      public void onPenAbort(MathWidgetApi w)
      {
        mEvents.add("abort");
      }
    });
    widget.addStroke(Arrays.asList(point(10f, 10f), point(20f, 30f), point(30f, 10f)));
    idle();
    // Samples are reported by X: the first as down, middle ones as moves, and the last as up.
    assertEquals(Arrays.asList("down 10.0", "move 20.0", "up 30.0"), mEvents);
    assertFalse(widget.isEmpty());
    // The stroke leaves content and becomes one undoable step.
    assertTrue(widget.canUndo());
  }

  @Test
  @SuppressWarnings("unchecked")
  public void setGesturesEnabledAppliesItsMask() throws Exception
  {
    final MathWidget widget = configuredWidget();
    // The enabled-gesture map is read through reflection from the controller's gesture processor.
    final Object processor = EngineTestSupport.get(EngineTestSupport.get(widget, "mMathWidgetController"), "mGestureProcessor");
    final Map<GestureContext, EnumSet<GestureType>> enabled = (Map<GestureContext, EnumSet<GestureType>>) EngineTestSupport.get(processor, "mEnabled");

    // Single bits are tested: 1 enables strike-through and scratch-out, 2 enables overwrite, 4
    // enables every gesture type, and 0 enables none.
    widget.setGesturesEnabled(1);
    assertEquals(EnumSet.of(GestureType.STRIKE_THROUGH, GestureType.SCRATCH_OUT), enabled.get(GestureContext.MATH));
    widget.setGesturesEnabled(2);
    assertEquals(EnumSet.of(GestureType.OVERWRITE_STROKES), enabled.get(GestureContext.MATH));
    widget.setGesturesEnabled(4);
    assertEquals(EnumSet.allOf(GestureType.class), enabled.get(GestureContext.MATH));
    widget.setGesturesEnabled(0);
    assertTrue(enabled.get(GestureContext.MATH).isEmpty());
  }

  @Test
  public void theLayoutEditorBuildsTheWidgetWithoutAController()
  {
    final MathWidget preview = new MathWidget(mActivity)
    {
      @Override
      public boolean isInEditMode()
      {
        return true;
      }
    };
    // In edit mode the widget is neither registered nor configured, and still builds its two child
    // views.
    assertEquals(2, preview.getChildCount());
  }

  @Test
  public void renderingGoesOnWhileTheSurfaceGivesNoCanvas() throws Exception
  {
    final MathWidget widget = configuredWidget();
    final InkView inkView = ((MathView) EngineTestSupport.get(EngineTestSupport.get(widget, "mMathWidgetController"), "mMathView")).getInkView();
    // Robolectric's holder gives a null canvas, as a holder does once its surface is destroyed
    inkView.surfaceCreated(inkView.getHolder());
    final Thread thread = (Thread) EngineTestSupport.get(inkView, "mRenderingThread");
    thread.join(500);
    final boolean alive = thread.isAlive();
    // The widget is released before the assertion, so the thread is stopped even if the test
    // fails.
    widget.release();
    assertTrue(alive);
  }

  @Test
  public void stoppingDuringAPassEndsTheRenderingThread() throws Exception
  {
    final CountDownLatch inPass = new CountDownLatch(1);
    final CountDownLatch letGo = new CountDownLatch(1);
    // lockCanvas holds the pass until the test lets it go
    final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
        new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) ->
        {
          if (method.getName().equals("lockCanvas"))
          {
            inPass.countDown();
            letGo.await();
          }
          return null;
        });
    final RenderingRunnable runnable = new RenderingRunnable(holder, null);
    final Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
    runnable.initializeWithDrawingObjects(bitmap, new Canvas(bitmap));
    runnable.configure(EngineTestSupport.newLayout(), new ViewTransform(160f, 160f));
    runnable.setState(InkView.State.DRAWING);
    final Thread thread = new Thread(runnable);
    thread.start();
    // This waits until the thread is inside a pass before the state changes.
    assertTrue(inPass.await(5, TimeUnit.SECONDS));
    // The state becomes STOPPED while the pass is blocked, and the thread must still end within
    // five seconds once it is let go.
    runnable.setState(InkView.State.STOPPED);
    letGo.countDown();
    thread.join(5000);
    assertFalse(thread.isAlive());
  }

  @Test
  public void releaseDetachesEverything() throws Exception
  {
    final MathWidget widget = configuredWidget();
    widget.setOnRecognitionListener(new MathWidgetApi.OnRecognitionListener()
    {
      @Override
      public void onRecognitionBegin(MathWidgetApi w)
      {
        mEvents.add("begin");
      }

      @Override
      public void onRecognitionEnd(MathWidgetApi w)
      {
        mEvents.add("end");
      }
    });
    // There is no idle between adding and releasing, so nothing the widget queued on the main
    // looper has run when release is called.
    widget.addSymbols(symbols("2"), true);
    widget.release();
    // Idling past the delayed-solve time shows that nothing queued before release reaches the
    // listener afterwards.
    idleForDelayedSolve();

    assertTrue(mEvents.isEmpty());
    assertEquals(0, widget.getChildCount());
    assertTrue(widget.isEmpty());
    assertEquals("", widget.getResultAsText());
    assertNull(widget.getResultAsImage());
  }
}
