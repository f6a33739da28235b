// Stands in for the native handwriting engine (com.evtatec.atk.core), which no registry serves: plain, in memory.
package com.evtatec.atk.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page: its layout and content. Undo and redo step over snapshots of the layout and of the
 * fields' items; a Transaction, a pen stroke or a model update makes one step.
 */
public class Page
{
  final Document mDocument;
  private final Layout mLayout = new Layout(this);
  private final Content mContent = new Content(this);
  private final Deque<State> mUndo = new ArrayDeque<>();
  private final Deque<State> mRedo = new ArrayDeque<>();

  static final class State
  {
    final List<LayoutItem> mItems;
    final Map<LayoutItem, String> mFieldOf;

    State(List<LayoutItem> items, Map<LayoutItem, String> fieldOf)
    {
      mItems = new ArrayList<>(items);
      mFieldOf = new HashMap<>(fieldOf);
    }

    boolean sameAs(State state)
    {
      return mItems.equals(state.mItems) && mFieldOf.equals(state.mFieldOf);
    }
  }

  Page(Document document)
  {
    mDocument = document;
  }

  /** A handle of the stand-in is its object, so it is always valid. */
  public boolean valid()
  {
    return true;
  }

  public Layout getLayout()
  {
    return mLayout;
  }

  public Content getContent()
  {
    return mContent;
  }

  State state()
  {
    return new State(mLayout.mItems, mContent.mFieldOf);
  }

  /** Makes the change since the given state one undo step; an unchanged page makes none. */
  void record(State before)
  {
    if (!before.sameAs(state()))
    {
      mUndo.push(before);
      mRedo.clear();
    }
  }

  private void restore(State state)
  {
    final Extent extent = mLayout.extent();
    mLayout.mItems.clear();
    mLayout.mItems.addAll(state.mItems);
    mContent.mFieldOf = new HashMap<>(state.mFieldOf);
    extent.add(mLayout.extent());
    mLayout.modified(extent);
    mContent.recognizeAll();
  }

  public boolean canUndo()
  {
    return !mUndo.isEmpty();
  }

  public boolean canRedo()
  {
    return !mRedo.isEmpty();
  }

  public void undo()
  {
    if (canUndo())
    {
      mRedo.push(state());
      restore(mUndo.pop());
    }
  }

  public void redo()
  {
    if (canRedo())
    {
      mUndo.push(state());
      restore(mRedo.pop());
    }
  }

  /** Forgets every step, so nothing done so far can be undone or redone. */
  public void preventUndo()
  {
    mUndo.clear();
    mRedo.clear();
  }

  void write(DataOutputStream out) throws IOException
  {
    out.writeInt(mContent.mActiveAreas.size());
    for (Map.Entry<String, Extent> area : mContent.mActiveAreas.entrySet())
    {
      final Extent extent = area.getValue();
      out.writeUTF(area.getKey());
      out.writeFloat(extent.getXMin());
      out.writeFloat(extent.getYMin());
      out.writeFloat(extent.getXMax());
      out.writeFloat(extent.getYMax());
    }
    out.writeInt(mContent.mFields.size());
    for (Map.Entry<String, ContentFieldType> field : mContent.mFields.entrySet())
    {
      out.writeUTF(field.getKey());
      out.writeUTF(field.getValue().name());
    }
    out.writeInt(mLayout.mItems.size());
    for (LayoutItem item : mLayout.mItems)
    {
      final String field = mContent.mFieldOf.get(item);
      out.writeUTF(item.mStyle);
      out.writeUTF(field == null ? "" : field);
      out.writeBoolean(item instanceof LayoutItemString);
      if (item instanceof LayoutItemString)
      {
        final Glyph glyph = ((LayoutItemString) item).mGlyph;
        final Parallelogram p = glyph.getParallelogram();
        out.writeUTF(glyph.getLabel());
        for (float value : new float[] {p.mX, p.mY, p.mUx, p.mUy, p.mVx, p.mVy})
        {
          out.writeFloat(value);
        }
      }
      else
      {
        final Path path = ((LayoutItemStroke) item).mPath;
        out.writeInt(path.getPointCount());
        for (int i = 0; i < path.getPointCount(); i++)
        {
          out.writeFloat(path.getX(i));
          out.writeFloat(path.getY(i));
        }
      }
    }
  }

  void read(DataInputStream in) throws IOException
  {
    for (int count = in.readInt(); count > 0; count--)
    {
      final String name = in.readUTF();
      mContent.mActiveAreas.put(name, new Extent(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat()));
    }
    for (int count = in.readInt(); count > 0; count--)
    {
      final String name = in.readUTF();
      mContent.mFields.put(name, ContentFieldType.valueOf(in.readUTF()));
    }
    for (int count = in.readInt(); count > 0; count--)
    {
      final String style = in.readUTF();
      final String field = in.readUTF();
      final LayoutItem item;
      if (in.readBoolean())
      {
        final String label = in.readUTF();
        final Parallelogram p = new Parallelogram(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
        item = mLayout.makeString(new Glyph(label, p), style);
      }
      else
      {
        final int points = in.readInt();
        final float[] x = new float[points];
        final float[] y = new float[points];
        for (int i = 0; i < points; i++)
        {
          x[i] = in.readFloat();
          y[i] = in.readFloat();
        }
        item = mLayout.makeStroke(x, y, style);
      }
      mLayout.mItems.add(item);
      if (!field.isEmpty())
      {
        mContent.mFieldOf.put(item, field);
      }
    }
  }

  public void delete()
  {
  }
}
