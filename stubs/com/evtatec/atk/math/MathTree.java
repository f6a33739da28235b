// Stands in for the native handwriting engine (com.evtatec.atk.math), which no registry serves: plain, in memory.
package com.evtatec.atk.math;

import com.evtatec.atk.core.LayoutItemString;
import com.evtatec.atk.core.Page;
import com.evtatec.atk.core.Parallelogram;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** A row of symbols under a root node; empty when it has no root. */
public class MathTree
{
  private final Page mPage;
  private Node mRoot;

  public MathTree()
  {
    this(null);
  }

  public MathTree(Page page)
  {
    mPage = page;
  }

  /**
   * Builds the tree from the field's glyphs in x order. Its baseline is the lowest glyph bottom
   * and its midline half the mean glyph height above it.
   */
  public boolean parse(String field)
  {
    final List<Node> nodes = new ArrayList<>();
    final List<LayoutItemString> strings = mPage.getContent().getFieldStrings(field);
    float baseline = -Float.MAX_VALUE;
    float heights = 0f;
    for (int i = 0; i < strings.size(); i++)
    {
      final Parallelogram box = strings.get(i).getGlyphAt(0).getParallelogram();
      nodes.add(new Node(strings.get(i).getGlyphAt(0).getLabel(), i, false, box.getX(), box.getY(), box.getUx(), box.getVy()));
      baseline = Math.max(baseline, box.getY() + box.getVy());
      heights += box.getVy();
    }
    nodes.sort(Comparator.comparingDouble(node -> node.mLeft));
    mRoot = nodes.isEmpty() ? null : Node.row(nodes, baseline, heights / nodes.size() / 2f);
    return true;
  }

  /** The symbols, left to right, in a list of the caller's own. */
  public List<Node> getNodesList()
  {
    return mRoot == null ? new ArrayList<Node>() : new ArrayList<>(mRoot.mChildren);
  }

  public Node getRootNode()
  {
    return mRoot;
  }

  public void setNodesTree(Node root)
  {
    mRoot = root;
  }

  public void delete()
  {
  }
}
