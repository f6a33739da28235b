// Stands in for the native handwriting engine (com.evtatec.atk.math), which no registry serves: plain, in memory.
package com.evtatec.atk.math;

import com.evtatec.atk.core.CaptureInfo;
import com.evtatec.atk.core.Content;
import com.evtatec.atk.core.GestureProcessor;
import com.evtatec.atk.core.Layout;
import com.evtatec.atk.core.ModelLock;
import com.evtatec.atk.core.Page;
import com.evtatec.atk.core.Point;
import com.evtatec.atk.core.Renderer;
import com.evtatec.atk.core.Selection;
import com.evtatec.atk.core.Transaction;
import com.evtatec.atk.core.ViewTransform;

import java.util.List;

/**
 * Writes pen input into a page. Positions come in view pixels. Each stroke is kept as ink: at pen
 * up it goes into the layout and the page's first content field, as one undo step, and the field
 * is recognized (no handwriting is read from it).
 */
public class MathPen
{
  private final Page mPage;
  private final ViewTransform mTransform;
  private final GestureProcessor mGestureProcessor = new GestureProcessor();
  private String mStyleSelector;
  private IMathPenListener mPenListener;
  private Renderer mRenderer;

  public MathPen(Page page, String styleSelector, ViewTransform transform)
  {
    mPage = page;
    mStyleSelector = styleSelector;
    mTransform = transform;
  }

  public void setPenListener(IMathPenListener penListener)
  {
    mPenListener = penListener;
  }

  public GestureProcessor gestureProcessor()
  {
    return mGestureProcessor;
  }

  public void setRenderer(Renderer renderer)
  {
    mRenderer = renderer;
  }

  public String getStyleSelector()
  {
    return mStyleSelector;
  }

  public void setStyleSelector(String styleSelector)
  {
    mStyleSelector = styleSelector;
  }

  public void penDown(CaptureInfo info)
  {
    final Point p = mTransform.imap(info.getX(), info.getY());
    mGestureProcessor.inkSampler().penDown(p.getX(), p.getY());
  }

  public void penMove(CaptureInfo info)
  {
    final Point p = mTransform.imap(info.getX(), info.getY());
    mGestureProcessor.inkSampler().penMove(p.getX(), p.getY());
  }

  public void penUp(CaptureInfo info)
  {
    final Point p = mTransform.imap(info.getX(), info.getY());
    final float[][] stroke = mGestureProcessor.inkSampler().penUp(p.getX(), p.getY());
    if (stroke == null)
    {
      return;
    }
    final Layout layout = mPage.getLayout();
    final Content content = mPage.getContent();
    final ModelLock lock = new ModelLock(mPage);
    final Transaction transaction = new Transaction(mPage);
    final Selection selection = layout.addLayoutItem(layout.makeStroke(stroke[0], stroke[1], mStyleSelector));
    final List<String> fields = content.getFieldNames();
    if (!fields.isEmpty())
    {
      content.addItems(fields.get(0), selection);
    }
    transaction.commit();
    lock.delete();
  }

  public void penAbort()
  {
    mGestureProcessor.inkSampler().penAbort();
  }

  public void delete()
  {
  }
}
