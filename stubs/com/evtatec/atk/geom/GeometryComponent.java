// Stands in for the native geometry engine (com.evtatec.atk.geom), which no registry serves: plain, in memory.
package com.evtatec.atk.geom;

import android.os.Handler;
import android.os.Looper;

import com.evtatec.atk.core.CaptureInfo;
import com.evtatec.atk.core.InkSampler;
import com.evtatec.atk.core.Layout;
import com.evtatec.atk.core.ModelLock;
import com.evtatec.atk.core.Page;
import com.evtatec.atk.core.Renderer;
import com.evtatec.atk.core.Selection;
import com.evtatec.atk.core.Transaction;

import java.util.HashMap;
import java.util.Map;

/**
 * Geometry on a page. No shape is recognized: each pen stroke is kept as ink in the page's layout,
 * drawn with the primitive styles of the parameters, and put in the geometry field, one undo step
 * each. As the engine recognizes after the pen up returns, the stroke is kept on a later turn of
 * the main looper. Values and labels are kept by key.
 */
public class GeometryComponent
{
  private final Page mPage;
  private final InkSampler mSampler = new InkSampler();
  private final Handler mHandler = new Handler(Looper.getMainLooper());
  private final Map<Long, Float> mValues = new HashMap<>();
  private final Map<Long, String> mLabels = new HashMap<>();
  private GeometryParameters mParameters = new GeometryParameters();
  private IGeometryListener mListener;
  private Renderer mRenderer;

  public GeometryComponent(Page page)
  {
    mPage = page;
  }

  public static String DEFAULT_ACTIVE_AREA()
  {
    return "geometry";
  }

  public static String CONTENT_FIELD()
  {
    return "shapes";
  }

  /** The stand-in has nothing to load. */
  public void init()
  {
  }

  public void setListener(IGeometryListener listener)
  {
    mListener = listener;
  }

  /** The layout tells its renderers of every change, so this one only needs keeping. */
  public void setRenderer(Renderer renderer)
  {
    mRenderer = renderer;
  }

  /** A copy: changes take effect through setParameters. */
  public GeometryParameters parameters()
  {
    return new GeometryParameters(mParameters);
  }

  public void setParameters(GeometryParameters parameters)
  {
    mParameters = new GeometryParameters(parameters);
  }

  public void setValue(long key, float value)
  {
    mValues.put(key, value);
  }

  public void setLabel(long key, String label)
  {
    mLabels.put(key, label);
  }

  public void penDown(CaptureInfo info)
  {
    mSampler.penDown(info.getX(), info.getY());
  }

  public void penMove(CaptureInfo info)
  {
    mSampler.penMove(info.getX(), info.getY());
  }

  public void penUp(CaptureInfo info)
  {
    final float[][] stroke = mSampler.penUp(info.getX(), info.getY());
    if (stroke == null)
    {
      return;
    }
    final String style = String.join(" ", mParameters.primitiveStyles());
    mHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        _recognize(stroke, style);
      }
    });
  }

  /** Keeps the stroke as ink, between recognitionBegin and recognitionEnd, then undoRedoState. */
  private void _recognize(float[][] stroke, String style)
  {
    mListener.recognitionBegin();
    final Layout layout = mPage.getLayout();
    final ModelLock lock = new ModelLock(mPage);
    final Transaction transaction = new Transaction(mPage);
    final Selection selection = layout.addLayoutItem(layout.makeStroke(stroke[0], stroke[1], style));
    mPage.getContent().addItems(DEFAULT_ACTIVE_AREA() + "/" + CONTENT_FIELD(), selection);
    transaction.commit();
    lock.delete();
    mListener.recognitionEnd();
    mListener.undoRedoState();
  }

  public void penAbort()
  {
    mSampler.penAbort();
  }

  /** The layout holds only the component's strokes, so all or not, every stroke goes; one undo step. */
  public void clear(boolean all)
  {
    final ModelLock lock = new ModelLock(mPage);
    final Transaction transaction = new Transaction(mPage);
    mPage.getLayout().clear();
    transaction.commit();
    lock.delete();
    mListener.undoRedoState();
  }

  public boolean isEmpty()
  {
    final Selection all = new Selection(mPage.getLayout());
    all.selectAll();
    return all.isEmpty();
  }

  public boolean canUndo()
  {
    return mPage.canUndo();
  }

  public boolean canRedo()
  {
    return mPage.canRedo();
  }

  public void undo()
  {
    mPage.undo();
    mListener.undoRedoState();
  }

  public void redo()
  {
    mPage.redo();
    mListener.undoRedoState();
  }

  /** Strokes not yet kept are dropped. */
  public void delete()
  {
    mHandler.removeCallbacksAndMessages(null);
    mListener = null;
    mRenderer = null;
  }
}
